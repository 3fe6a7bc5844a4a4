/*
 * Moves an amount between two container slots: source, destination and amount come from the
 * constructor, and execute only adds the player id and sends message 27, without reading the
 * prepared target.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.player.Transfer;

public class TransferAction extends PlayerAction {
	
	Transfer transfer = new Transfer();

	public TransferAction(Entity fromContainer, int fromSlot, Entity toContainer, int toSlot, int amount) {
		transfer.fromId = fromContainer.id;
		transfer.fromSlot = fromSlot;
		transfer.toId = toContainer.id;
		transfer.toSlot = toSlot;
		transfer.amount = amount;
	}

	@Override
	public void execute() {
		transfer.id = C.playerId;
		C.messenger.send(27, transfer);
	}

	@Override
	public Drawable getIcon() {
		return HudAssets.iconPickAction;
	}

}
