/*
 * Builds the console command table. Each name typed at the console maps to one command object, and
 * help lists these entries through Ge.commander.
 */
package com.pridanix.server.command;

import fabrica.ge.command.Commander;

public class ServerCommander extends Commander {
	public ServerCommander() {
		// The names given here are what users type; several, such as "mk", "s" and "xp", are short
		// aliases for spawn, stats and level.
		addCommand("help", new HelpCommand());

		// server/world control
		addCommand("start", new StartCommand());
		// stop and exit both stop the game and the server but in opposite orders, and only exit
		// ends Ge.running.
		addCommand("stop", new StopCommand());
		addCommand("build", new BuildCommand());

		// Game
		addCommand("start-game", new StartGameCommand());
		addCommand("stop-game", new StopGameCommand());
		addCommand("exit", new ExitCommand());

		// Server
		addCommand("listen", new ListenCommand());
		addCommand("stop-server", new StopServerCommand());

		addCommand("user-add", new UserAddCommand());
		addCommand("user-list", new UserListCommand());
		addCommand("user-role", new UserRoleCommand());

		// Server Logic
		addCommand("ts", new TimeScaleCommand());
		addCommand("mk", new SpawnCommand());
		addCommand("dnas", new ListDnaCommand());
		addCommand("s", new StatsCommand());
		addCommand("time", new TimeCommand());
		addCommand("xp", new LevelCommand());
	}
}
