/*
 * Sends action 16 for its unit with the rotate icon and is not repeatable. buildActions adds it
 * when bit 0x10 of the character's col is set.
 */
package app.action;

import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;

public class HaltAction extends UnitAction {

	protected HaltAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 16, unit.id);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.actionRotateIcon;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

}
