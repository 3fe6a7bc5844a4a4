/*
 * Sends an Act from the local player to a target entity, which is the player itself when the first
 * argument is "me" and otherwise the numeric id given; the action byte is fixed per instance by
 * the constructor.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import com.pridanix.core.api.player.Act;
import com.pridanix.client.C;

public class ActCommand extends Command implements CommandHelper {

	/**
	 * One Act is reused on every call, and execute rewrites all three of its fields before each
	 * send.
	 */
	Act act = new Act();
	private byte action;

	public ActCommand(byte action) {
		this.action = action;
	}

	@Override
	protected void execute(String[] request) throws CommandException {
		act.id = C.playerId;
		if ("me".equals(getString(request, 1))) {
			act.targetId = C.playerId;
		} else {
			act.targetId = getInt(request, 1);
		}
		act.action = action;
		C.messenger.send(21, act);
	}

	@Override
	public String getParamsHelp() {
		return "id";
	}

	@Override
	public String getUsageHelp() {
		return "acts on entity with selected id";
	}

}
