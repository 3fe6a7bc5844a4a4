/*
 * Asks Ge.commander to list the commands; the request and any arguments in it are ignored.
 */
package com.pridanix.client.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class HelpCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] request) {
		Ge.commander.listCommands();
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Show command list";
	}

}
