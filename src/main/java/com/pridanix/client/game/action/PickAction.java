/*
 * Sends a pick request as message 21, with action code 2 fixed at construction and the player and
 * prepared target filled in on each execute.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.player.Act;

public class PickAction extends PlayerAction {

	Act act = new Act();

	public PickAction() {
		act.action = (byte) 2;
	}

	@Override
	public void execute() {
		act.id = C.playerId;
		act.targetId = target.id;
		C.messenger.send(21, act);
	}

	@Override
	public Drawable getIcon() {
		return HudAssets.iconPickAction;
	}

}
