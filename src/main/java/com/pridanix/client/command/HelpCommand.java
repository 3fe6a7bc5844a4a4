package com.pridanix.client.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;

/**
 * Takes no parameters and always lists every command through Ge.commander.
 */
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
