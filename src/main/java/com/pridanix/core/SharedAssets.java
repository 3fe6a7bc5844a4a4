/*
 * Loads assets that both client and server use: terrain maps read from files under data/, kept in
 * a static map keyed by name. create loads the terrain named "map" and then initialises DnaMap
 * with the same data/ directory. The loading step must succeed first, because a missing terrain
 * file aborts create with an exception before DnaMap.init runs.
 */
package com.pridanix.core;

import com.pridanix.core.api.world.Terrain;
import com.pridanix.server.world.TerrainDao;

import fabrica.ge.Ge;
import fabrica.ge.data.Visitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Client/server shared assets like terrain map.
 */
public class SharedAssets {
    /**
     * Static, unsynchronised and keyed by the name passed to loadTerrain, so loading the same name
     * again replaces the earlier entry.
     */
    public static Map<String, Terrain> terrains = new HashMap<String, Terrain>();

    public static void create() throws IOException {
        loadTerrain("map");

        DnaMap.init(true, "data/");
    }

    /**
     * Builds the path data/<name>.terrain, for example "map" becomes data/map.terrain. It stores
     * each terrain that the DAO hands to the visitor under the given name.
     */
    public static void loadTerrain(final String name) throws IOException {
        final String mapFileName = "data/" + name + ".terrain";
        TerrainDao mapManager = new TerrainDao(mapFileName);
        if (mapManager.exists()) {
            mapManager.open(new Visitor<Terrain>() {
                @Override
                public void visit(Terrain map) {
                    terrains.put(name, map);
                    Ge.log.v("Loaded terrain: " + name);
                }
            });
            // Closed only when open returns normally; an exception from open propagates and skips
            // this line.
            mapManager.close();
        } else {
            String fullPath;
            try {
                // The canonical path is only used to make the error message clearer. If resolving
                // it fails, the relative path is reported instead of masking the missing-file
                // error.
                fullPath = new File(mapFileName).getCanonicalPath();
            } catch (IOException e) {
                fullPath = mapFileName;
            }
            throw new FileNotFoundException("Map file not found: " + fullPath);
        }
    }
}
