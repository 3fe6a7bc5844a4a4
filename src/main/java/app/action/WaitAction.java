/*
 * Sends action 1024 for its unit with the guard icon and is not repeatable. buildActions adds it
 * on bit 0x400 unless the unit's action state already has kind 2.
 */
package app.action;

import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;

public class WaitAction extends UnitAction {

	protected WaitAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 1024, unit.id);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.guardIcon;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

}
