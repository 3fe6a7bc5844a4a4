/*
 * Opens and removes the saved world state of one named world. Both methods build the same external
 * path from S.directoryData, the name and "_state.data". Together with EntityDao's file, this is
 * the pair that World.load requires to exist.
 */
package com.pridanix.server.world;

import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.serializer.game.WorldStateSerializer;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

public class WorldStateDao extends Dao<WorldState>{

	private WorldStateDao(File file, WorldStateSerializer serialzer) {
		super(file, serialzer);
	}
	
	public static WorldStateDao create(String name){
		String path = S.directoryData+name+"_state.data";
		return new WorldStateDao(Ge.files.external(path), new WorldStateSerializer());
	}
	
	public static void delete(String name){
		String path = S.directoryData+name+"_state.data";
		Ge.files.external(path).delete();
	}
}
