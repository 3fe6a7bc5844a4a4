/*
 * Gives terrain data a Dao with a TerrainSerializer. The File constructor takes any file; the
 * String constructor resolves its path through Ge.files.internal rather than external.
 */
package com.pridanix.server.world;

import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.serializer.game.TerrainSerializer;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

public class TerrainDao extends Dao<Terrain>{

	public TerrainDao(File file) {
		super(file, new TerrainSerializer());
	}

	public TerrainDao(String file){
		super(Ge.files.internal(file), new TerrainSerializer());
	}
}
