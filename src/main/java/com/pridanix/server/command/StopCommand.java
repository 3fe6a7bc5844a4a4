/*
 * Stops the server and then the game, in the reverse order of exit, and leaves Ge.running as it
 * is.
 */
package com.pridanix.server.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class StopCommand extends Command implements CommandHelper {
	StopGameCommand stopCommand = new StopGameCommand();
	StopServerCommand stopServerCommand = new StopServerCommand();

	@Override
	public void execute(String[] args) {
		stopServerCommand.execute(args);
		stopCommand.execute(args);
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops the game and the server";
	}
}
