/*
 * Opens and removes the saved entity store of one named world. Both methods build the same
 * external path from S.directoryData, the world name and "_entities.data", so create and delete
 * always act on one file for a given name.
 */
package com.pridanix.server.world;

import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.entity.EntitySerializer;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

public class EntityDao extends Dao<Entity>{

	private EntityDao(File file, EntitySerializer serialzer) {
		super(file, serialzer);
	}
	
	public static EntityDao create(String name){
		String path = S.directoryData+name+"_entities.data";
		return new EntityDao(Ge.files.external(path), new EntitySerializer());
	}
	
	public static void delete(String name){
		String path = S.directoryData+name+"_entities.data";
		Ge.files.external(path).delete();
	}
}
