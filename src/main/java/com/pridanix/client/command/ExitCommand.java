/*
 * Ends the session just as QuitCommand does, then clears Ge.running.
 */
package com.pridanix.client.command;

import fabrica.ge.Ge;

public class ExitCommand extends QuitCommand {

	@Override
	public void execute(String[] request) {
		// The session is stopped first, so the flag is cleared only after stopSession has run.
		super.execute(request);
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
