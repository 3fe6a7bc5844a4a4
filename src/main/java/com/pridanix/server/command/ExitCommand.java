/*
 * Shuts everything down: it stops the game, then the server, then clears Ge.running.
 */
package com.pridanix.server.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class ExitCommand extends Command implements CommandHelper {
	/**
	 * Reuses the single commands, so exit behaves like stop-game followed by stop-server.
	 */
	StopGameCommand stopCommand = new StopGameCommand();
	StopServerCommand stopServerCommand = new StopServerCommand();

	@Override
	public void execute(String[] args) {
		stopCommand.execute(args);
		stopServerCommand.execute(args);
		Ge.running = false;
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stop the game and exit";
	}
}
