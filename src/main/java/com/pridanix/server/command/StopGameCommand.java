package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class StopGameCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] args) {
		// When the game loop ends, it saves the world; the server keeps running.
		S.stopGameThread();
		Ge.log.s("Game stopped");
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops the game";
	}
}
