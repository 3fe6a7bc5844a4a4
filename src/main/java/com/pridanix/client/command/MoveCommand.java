/*
 * Sends a Move for the local player toward the x and y given as the first and second arguments.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import com.pridanix.core.api.player.Move;
import com.pridanix.client.C;

public class MoveCommand extends Command {

	@Override
	protected void execute(String[] request) throws CommandException {
		// Refuses to run before a session exists, because send below needs a messenger.
		if (C.messenger == null)
			throw new CommandException("Start the game before calling: " + request[0]);

		// A fresh Move is built on each call rather than kept in a field.
		Move move = new Move();
		move.id = C.playerId;
		move.x = getInt(request, 1);
		move.y = getInt(request, 2);

		C.messenger.send(20, move);
	}

}
