package com.pridanix.client.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import com.pridanix.core.api.session.Leave;
import com.pridanix.client.C;

/**
 * Throws CommandException when C.messenger is null. The server answers every session with the
 * Leave, and the one naming C.playerId ends this session.
 */
public class LeaveCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] request) throws CommandException {
		if (C.messenger == null)
			throw new CommandException("Start the game before calling: " + request[0]);

		Ge.log.s("Leaving game...");

		Leave leaveRequest = new Leave();
		leaveRequest.userId = C.userId;
		leaveRequest.charId = C.playerId;
		C.messenger.send(2, leaveRequest);
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Leave the game (sign out)";
	}

}
