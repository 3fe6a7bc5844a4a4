/*
 * Loads or creates the named world, "map" by default, starts its game thread and then starts LAN
 * discovery under that world name.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

import java.io.IOException;

public class StartGameCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] args) throws CommandException {
		String worldName;
		if (args.length > 1) {
			worldName = getString(args, 1);
		} else {
			worldName = "map";
		}

		try {
			S.startGameThread(worldName);
		} catch (IOException e) {
			// Throwing here means discovery is never started for a world that failed to load.
			throw new CommandException("Unable to start world " + worldName + ": " + e.getMessage(), e);
		}
		S.sessions.startDiscovery(worldName);
	}

	@Override
	public String getUsageHelp() {
		return "Load or create a world and starts the game. Default world name (map)";
	}

	@Override
	public String getParamsHelp() {
		return "[world-name]";
	}
}
