/*
 * Sends action 32 for its own unit and shows that unit's entity icon. buildActions offers it when
 * ActionFlags reports flag 32 on the character's col.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;

public class GuardAction extends UnitAction {

	public GuardAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 32, unit.id);
	}

	@Override
	public Icon getIcon() {
		return GameManager.sessionInfo.getEntityIcon(unit);
	}

}
