package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class StartGameCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] args) {
		String worldName;
		if (args.length > 1) {
			worldName = getString(args, 1);
		} else {
			worldName = "map";
		}

		// Without a name the world is "map"; discovery starts under the same name as the game.
		S.startGameThread(worldName);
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
