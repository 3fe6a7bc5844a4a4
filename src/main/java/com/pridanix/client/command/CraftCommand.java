/*
 * Asks for a new item of the given dna id to be crafted by a crafter entity, which is the local
 * player when the first argument is "me" and otherwise the numeric id given.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import com.pridanix.core.api.player.Craft;
import com.pridanix.client.C;

public class CraftCommand extends Command implements CommandHelper {

	/**
	 * One Craft is reused across calls, so each execute overwrites every field it sets before
	 * sending.
	 */
	Craft craft = new Craft();

	@Override
	protected void execute(String[] request) throws CommandException {
		craft.id = C.playerId;
		if ("me".equals(getString(request, 1))) {
			craft.crafterId = C.playerId;
		} else {
			craft.crafterId = getInt(request, 1);
		}
		// Narrowed to short, so an id above 32767 wraps, e.g. 32768 becomes -32768.
		craft.dnaToCraftId = (short) getInt(request, 2);
		// Crafted into the inventory; with no drop point given, a drop craft would walk to 0:0.
		craft.pick = true;
		C.messenger.send(23, craft);
	}

	@Override
	public String getParamsHelp() {
		return "crafterId dnaId";
	}

	@Override
	public String getUsageHelp() {
		return "crafts a new item of (dnaId) using the crafter (crafterId)";
	}

}
