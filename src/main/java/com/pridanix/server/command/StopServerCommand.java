/*
 * Logs, stops LAN discovery and then closes the network server; the game thread keeps running.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class StopServerCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] args) {
		Ge.log.s("Stopping server...");
		S.sessions.stopDiscovery();
		S.stopServer();
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops the server (but not the game)";
	}
}
