/*
 * Console command that either stops enemy waves at once ("off") or queues a start of the given
 * wave number on the game's run queue; nothing happens until a game exists.
 */
package com.pridanix.server.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import com.pridanix.server.S;

import java.util.ArrayList;

public class WaveCommand extends Command implements CommandHelper 
{
	@Override public void execute(final String[] args) throws CommandException 
	{
		if(S.game == null) Ge.log.s("Start game before calling this");
		else
		if("off".equals(getString(args, 1))) 
		{
			Ge.log.s("Stopping waves");
			S.logic.waves.stop();
		}
		else
		{
			final int waveId = getInt(args, 1);
		    // The start is deferred to S.game.runQueue and runs when that queue is processed,
		    // unlike the immediate stop above; it uses state 1 and time 10, so waveState is set to
		    // 10 (see Waves.start).
		    S.game.runQueue.add(() -> {
				S.logic.waves.start(waveId, new ArrayList<>(), 1f, 10f);
				Ge.log.s("Next wave level set to "+S.world.worldState.wave);
			});
		}
	}
	
	@Override public String getParamsHelp() {
		return "off | wave #";
	}

	@Override public String getUsageHelp() {
		return "Start/stop enemy waves";
	}
}
