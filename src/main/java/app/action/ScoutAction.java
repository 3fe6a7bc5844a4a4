/*
 * Fills one Spring packet in the constructor with the session, the unit id and the mode narrowed
 * to a byte, then resends it unchanged on each run. buildActions passes the definition's negative
 * extra value as the mode.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import net.Spring;
import app.render.UiAssets;

public class ScoutAction extends UnitAction {

	final Spring spring = new Spring();

	public ScoutAction(GameEntity unit, int mode) {
		super(unit);
		spring.sessionId = GameManager.sessionId;
		spring.unitId = unit.id;
		spring.mode = (byte) mode;
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.messageSender.send(24, spring);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.actionEquipIcon;
	}

}
