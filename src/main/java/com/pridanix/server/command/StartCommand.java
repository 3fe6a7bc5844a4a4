/*
 * Starts the network server and then the game in one step. The arguments are shared with
 * start-game: args[1] is the world name, read by StartGameCommand, and args[2] is the port, so
 * "start arena 9100" loads arena and listens on 9100.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

import java.io.IOException;

public class StartCommand extends Command implements CommandHelper {
	StartGameCommand startGame = new StartGameCommand();

	@Override
	public void execute(String[] args) throws CommandException {
		int port = 9000;
		if (args.length > 2) {
			port = getInt(args, 2);
		}

		Ge.log.s("Starting server at port " + port);
		try {
			S.startServer(port);
			// The game starts only if the server started; a CommandException from the game start
			// passes through to the caller.
			startGame.execute(args);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getParamsHelp() {
		return "[world-name] [port]";
	}

	@Override
	public String getUsageHelp() {
		return "Starts game and server. Default world (map) port (9000)";
	}

}
