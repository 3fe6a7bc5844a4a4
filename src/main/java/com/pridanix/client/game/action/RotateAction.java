/*
 * Sends the shared act message 21 with action code 16 for the prepared target; the icon is fixed.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.game.assets.HudAssets;

public class RotateAction extends PlayerAction {

	@Override
	public void execute() {
		send(16, target.id);
	}

	@Override
	public Drawable getIcon() {
		return HudAssets.iconRotateAction;
	}

}
