/*
 * Creates one entity from a named DNA. The console thread only checks the name and queues a task
 * on the game's run queue. The game thread runs that task at the start of its next tick, before
 * the world update, so the entity is created between world updates.
 */
package com.pridanix.server.command;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

public class SpawnCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] args) throws CommandException {
		if (S.game == null) {
			Ge.log.s("Start game before calling this");
		} else {
			final String name = getString(args, 1);
			// The name is checked on the console thread, so an unknown DNA is reported to the user
			// and not logged as a game loop error.
			if (DnaMap.contains(name) == false) throw new CommandException("Can't find DNA with name: " + name);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Dna dna = DnaMap.get(name);
					int x, y;
					// With no players the entity lands at random coordinates on the map;
					// otherwise at the first active player's position.
					if (S.sessions.active.length == 0) {
						// MathUtils.random with two ints includes both ends, so with size 256 each
						// coordinate lies in 0..255.
						x = MathUtils.random(0, S.world.size - 1);
						y = MathUtils.random(0, S.world.size - 1);
					} else {
						// With players online, the entity is placed on the first active session's
						// player.
						Entity player = S.sessions.active[0].player;
						x = player.positionState.x;
						y = player.positionState.y;
					}
					Entity entity = S.world.entities.create(dna, x, y);
					Ge.log.s("Created " + dna.name + " @ " + entity.positionState.x + ":" + entity.positionState.y + " health:"
							+ (int) entity.lifeState.health);
				}
			};
			S.game.runQueue.add(runnable);
		}
	}

	@Override
	public String getParamsHelp() {
		return "[dna]";
	}

	@Override
	public String getUsageHelp() {
		return "Create a new entity with [dna]";
	}
}
