package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class TimeCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] args) {
		int time = getInt(args, 1);
		// The world time is kept in minutes. The state is then broadcast as message type 16.
		S.world.worldState.setTime(time);
		S.sessions.broadcast(16, S.world.worldState);
		Ge.log.s("World time: " + S.world.worldState.getTimeString());
	}

	@Override
	public String getParamsHelp() {
		return "[time] in minutes";
	}

	@Override
	public String getUsageHelp() {
		return "Set world time in minutes";
	}
}
