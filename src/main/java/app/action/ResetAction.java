/*
 * Sends action 8 for its unit and shows the view icon.
 */
package app.action;

import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;
import game.GameManager;

public class ResetAction extends UnitAction {

	public ResetAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		// Nothing is sent when the unit is the cached world itself; a null unit that gets past
		// this check is sent as id -1.
		if(unit == GameManager.cachedWorld) return;
		sendAction((short) 8, unit == null? -1 : unit.id);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.actionViewIcon;

	}

}
