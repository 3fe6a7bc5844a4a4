/*
 * Stops the current session through C.stopSession(true); ExitCommand extends it and calls this
 * execute first.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;
import com.pridanix.client.C;

public class QuitCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] request) {
		C.stopSession(true);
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
