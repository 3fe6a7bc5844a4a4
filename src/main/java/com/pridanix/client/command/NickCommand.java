/*
 * Renames the local player by writing the new name into its cached entity's charState and sending
 * that same object, so the local copy changes before the server is told.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class NickCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] request) throws CommandException {
		if (C.messenger == null)
			throw new CommandException("Start the game before calling: " + request[0]);

		final Entity user = C.entities.get(C.playerId);
		// When the player's entity is not in C.entities, nothing is changed or sent.
		if (user != null) {
			user.charState.name = getString(request, 1);
			C.messenger.send(10, user.charState);
		}
	}

	@Override
	public String getParamsHelp() {
		return "nickname";
	}

	@Override
	public String getUsageHelp() {
		return "Change your nickname";
	}

}
