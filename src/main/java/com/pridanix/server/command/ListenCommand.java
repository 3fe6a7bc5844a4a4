/*
 * Opens the network server on the port given as the first argument, 9000 by default, without
 * starting a game.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

import java.io.IOException;

public class ListenCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] args) {
		int port = 9000;
		if (args.length > 1) {
			port = getInt(args, 1);
		}

		Ge.log.s("Starting server at port " + port);
		try {
			S.startServer(port);
		} catch (IOException e) {
			// An IOException from S.startServer is printed here and never reaches the console as a
			// CommandException.
			e.printStackTrace();
		}
	}

	@Override
	public String getParamsHelp() {
		return "[port]";
	}

	@Override
	public String getUsageHelp() {
		return "Starts the server, default port (9000)";
	}
}
