/*
 * Sends the instance's action packet with action -1 and unit id -1, so both the click position and
 * the sender's id are ignored.
 */
package app.action;

import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;

public class CancelAction extends UnitAction {

	public CancelAction(GameEntity sender) {
		super(sender);
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) -1, -1);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.xIcon;
	}

}
