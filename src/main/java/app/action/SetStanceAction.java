/*
 * Sends action 2048 for its unit and is not repeatable. buildActions also offers it as the only
 * entry while the world's action state is at the sender.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;
import app.state.ActionState;

public class SetStanceAction extends UnitAction {

	protected SetStanceAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 2048, unit.id);
	}

	@Override
	public Icon getIcon() {
		ActionState action = GameManager.cachedWorld.actionState;
		// Exit appears only for kind 4 targeting this unit; any other state shows enter.
		if(action.kind == 4 && action.target == unit.id) {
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
