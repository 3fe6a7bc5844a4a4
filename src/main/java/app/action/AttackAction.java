/*
 * Turns a click into a chase command: performAction sends a ChaseCommand as message 31 with the
 * session, the stored target's id and the acting unit's id. The icon shows the target rather than
 * the acting unit.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import net.ChaseCommand;

public class AttackAction extends UnitAction {

	private final GameEntity target;

	public AttackAction(GameEntity unit, GameEntity target) {
		super(unit);
		this.target = target;
	}

	@Override
	protected void performAction(float x, float y) {
		ChaseCommand command = new ChaseCommand();
		command.sessionId = GameManager.sessionId;
		command.targetId = target.id;
		command.unitId = unit.id;
		GameManager.messageSender.send(31, command);
	}

	@Override
	public Icon getIcon() {
		return GameManager.sessionInfo.getEntityIcon(target);
	}

}
