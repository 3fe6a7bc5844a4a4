/*
 * Sends nothing to the server; executing only switches the HUD to its rename window, so the stored
 * target goes unused here.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud;

public class LabelAction extends PlayerAction {

	public LabelAction() {
	}

	@Override
	public void execute() {
		C.hud.setWindowState(Hud.WindowState.RENAME);
	}

	@Override
	public Drawable getIcon() {
		return HudAssets.iconRenameAction;
	}
}
