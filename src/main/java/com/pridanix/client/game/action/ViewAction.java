/*
 * Sends action code 8 for the prepared target; for anyone but the player it also marks the HUD to
 * show that target's container once ready.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

public class ViewAction extends PlayerAction {
	
	public ViewAction() {
	}

	@Override
	public void execute() {
		if (target != C.player) {
			C.hud.viewing = target;
			C.hud.showContainerWhenReady  = true;
		}
		send(8, target.id);
	}

	@Override
	public Drawable getIcon() {
		return HudAssets.iconViewAction;
	}

}
