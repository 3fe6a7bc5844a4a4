/*
 * Sets the world level from the first argument and sends the whole world state to every session as
 * message type 16, the same type the time command uses.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class LevelCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] args) {
		S.world.worldState.level = getInt(args, 1);
		S.sessions.broadcast(16, S.world.worldState);
		Ge.log.s("World level: " + S.world.worldState.level);
	}

	@Override
	public String getParamsHelp() {
		return "[level]";
	}

	@Override
	public String getUsageHelp() {
		return "Set world level";
	}
}
