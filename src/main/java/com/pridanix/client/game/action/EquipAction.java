/*
 * Sends an equip request as message 24 naming the prepared target as the item; slots are fixed at
 * construction, and the one-argument form passes -1 as the destination slot.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.player.Equip;

public class EquipAction extends PlayerAction {
	
	Equip equip = new Equip();

	public EquipAction(byte equipSlot) {
		this(-1, equipSlot);
	}

	public EquipAction(int toSlot, byte equipSlot) {
		equip.toSlot = (byte) toSlot;
		equip.equipSlot = equipSlot;
	}

	@Override
	public void execute() {
		equip.id = C.playerId;
		equip.itemId = target.id;
		C.messenger.send(24, equip);
	}

	@Override
	public Drawable getIcon() {
		return HudAssets.iconEquipAction;
	}

}
