/*
 * Loads named terrains from data/maps into a static map that the whole process shares, then
 * initialises the DNA table from data/. create loads the terrain named map before calling
 * DnaMap.init. loadTerrain reads the file through TerrainDao and stores each terrain the visitor
 * receives under the given name, so a later one replaces an earlier one. It throws
 * FileNotFoundException when the file is absent.
 */
package com.pridanix.core.assets;

import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.world.TerrainDao;

import fabrica.ge.Ge;
import fabrica.ge.data.Visitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SharedAssets {
    
    public static Map<String, Terrain> terrains = new HashMap<String, Terrain>();

    public static void create() throws IOException {
        loadTerrain("map");
        
        DnaMap.init(true, "data/");
    }
    
    public static void loadTerrain(final String name) throws IOException {
        String path = "data/maps/" + name + ".terrain";
        @SuppressWarnings("resource")
        TerrainDao dao = new TerrainDao(path);
        if (dao.exists()) {
            dao.open(new Visitor<Terrain>() {
                @Override
                public void visit(Terrain terrain) {
                    terrains.put(name, terrain);
                    Ge.log.v("Loaded terrain: " + name);
                }
            });
            dao.close();
        } else {
            // The canonical path only makes the error message clearer; if resolving it fails, the
            // relative path is reported instead.
            try {
                path = new File(path).getCanonicalPath();
            } catch (IOException e) {}
            throw new FileNotFoundException("Map file not found: " + path);
        }
    }
}
