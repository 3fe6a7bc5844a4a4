/*
 * Sends a chase command toward a target as message 29, after setting GameManager.volume from the
 * target's baseHealth. The icon is the modify icon when the target is the cached world, and the
 * target's own icon otherwise. Sorting orders these actions by priority, highest first.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import net.ChaseCommand;
import app.render.UiAssets;

public class SupportAction extends UnitAction implements Comparable<SupportAction> {

	private final int priority;
	private final GameEntity target;
	private final Icon icon;

	public SupportAction(GameEntity unit, GameEntity target, int priority) {
		super(unit);
		this.priority = priority;
		this.target = target;
		needsRefresh = true;
		if(target == GameManager.cachedWorld) {
			this.icon = UiAssets.actionModifyIcon;
		} else {
			this.icon = GameManager.sessionInfo.getEntityIcon(target);
		}
	}

	@Override
	public int compareTo(SupportAction other) {
		int theirPriority = other.priority;
		if(priority == theirPriority) {
			return 0;
		} else {
			 // For example, priorities 5 and 2 compare as -1, so 5 sorts ahead. Equal priorities
			 // return 0 and keep their order, because Collections.sort is stable.
			 return priority > theirPriority ? -1 : 1;
		}
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.volume = target.definition.baseHealth;
		ChaseCommand command = new ChaseCommand();
		command.sessionId = GameManager.sessionId;
		command.targetId = target.id;
		command.unitId = unit.id;
		GameManager.messageSender.send(29, command);
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

}
