/*
 * Sends nothing: running it only switches the HUD into RENAME mode and ignores the position. It
 * keeps the default repeatable setting.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import game.ui.HudScreen;
import icons.Icon;
import app.render.UiAssets;

public class RenameAction extends UnitAction {

	public RenameAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.uiManager.setMode(HudScreen.Mode.RENAME);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.actionRenameIcon;
	}

}
