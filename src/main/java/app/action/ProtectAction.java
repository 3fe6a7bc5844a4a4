/*
 * Sends action 4096 for its unit and is not repeatable. The icon acts as a toggle, reading the
 * cached world's action state each time it is asked.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;
import app.state.ActionState;

public class ProtectAction extends UnitAction {

	protected ProtectAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 4096, unit.id);
	}

	@Override
	public Icon getIcon() {
		ActionState action = GameManager.cachedWorld.actionState;
		// The exit icon appears only when the world's action kind is 8 and it targets this unit;
		// any other kind or target shows enter.
		if(action.kind == 8 && action.target == unit.id) {
			return UiAssets.exitIcon;
		} else {
			return UiAssets.enterIcon;
		}
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

}
