/*
 * Prints the list of registered commands through Ge.commander and ignores its arguments.
 */
package com.pridanix.server.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class HelpCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] args) {
		Ge.commander.listCommands();
	}

	@Override
	public String getUsageHelp() {
		return "Show command list";
	}

	@Override
	public String getParamsHelp() {
		return "";
	}
}
