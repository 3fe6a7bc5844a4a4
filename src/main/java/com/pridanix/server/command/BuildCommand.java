/*
 * Rebuilds a world from scratch. It stops the game thread, deletes the world's terrain, entities
 * and state files from the data directory, compiles DNA if needed, and loads or generates the
 * world again. The game is not restarted afterwards.
 */
package com.pridanix.server.command;

import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;
import com.pridanix.server.world.World;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

import java.io.File;

public class BuildCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] args) {
		// The game loop saves its world when it ends, so it has to stop before the deletes;
		// otherwise that save could write the files again.
		S.stopGameThread();

		String worldName;
		// For example, "build arena" removes arena.terrain, arena_entities.data and
		// arena_state.data, while a plain "build" uses "map".
		if (args.length > 1) {
			worldName = getString(args, 1);
		} else {
			worldName = "map";
		}

		File f = new File(S.directoryData + worldName + ".terrain");
		if (f.exists()) {
			f.delete();
			Ge.log.s("Deleted: " + f.getAbsolutePath());
		}
		f = new File(S.directoryData + worldName + "_entities.data");
		if (f.exists()) {
			f.delete();
			Ge.log.s("Deleted: " + f.getAbsolutePath());
		}
		f = new File(S.directoryData + worldName + "_state.data");
		if (f.exists()) {
			f.delete();
			Ge.log.s("Deleted: " + f.getAbsolutePath());
		}

		try {
			//Create map after compiling dna file if needed
			DnaCompiler.compileIfNeeded(new File(S.directoryInternal + "dna"), S.directoryData);
			DnaMap.init(true, S.directoryData);

			S.world = new World(worldName);
			S.world.loadOrGenerate();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUsageHelp() {
		return "Create a world. Delete the current world if exists.";
	}

	@Override
	public String getParamsHelp() {
		return "[world-name]";
	}
}
