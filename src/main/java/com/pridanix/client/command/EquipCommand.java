/*
 * Sends an Equip that puts one of the local player's items into a slot, where the slot name from
 * the second argument is turned into a byte by EquipSlot.parse.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import com.pridanix.core.api.player.Equip;
import com.pridanix.client.C;
import com.pridanix.core.types.EquipSlot;

public class EquipCommand extends Command implements CommandHelper {

	/**
	 * Reused for every call, with all three fields rewritten before each send.
	 */
	Equip equip = new Equip();

	@Override
	protected void execute(String[] request) throws CommandException {
		equip.id = C.playerId;
		equip.itemId = getInt(request, 1);
		equip.equipSlot = (byte) EquipSlot.parse(getString(request, 2));

		C.messenger.send(24, equip);
	}

	@Override
	public String getParamsHelp() {
		return "itemId slot";
	}

	@Override
	public String getUsageHelp() {
		return "equip item on slot (head|body|feet|lefthand|righthand)";
	}

}
