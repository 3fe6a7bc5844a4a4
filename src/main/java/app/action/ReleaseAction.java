/*
 * Sends action 512 for its unit and is not repeatable. The icon reads the unit's own action state:
 * unlink while its target equals the current session id, link otherwise.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import app.render.UiAssets;

public class ReleaseAction extends UnitAction {

	protected ReleaseAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 512, unit.id);
	}

	@Override
	public Icon getIcon() {
		return unit.actionState.target == GameManager.sessionId? UiAssets.unlinkIcon : UiAssets.linkIcon;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

}
