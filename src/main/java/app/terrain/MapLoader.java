/*
 * Loads definitions from data/config/ and terrain definitions into the static terrains map, keyed
 * by map name. loadMap reads data/maps/<name>.terrain through a WorldInfoStore and stores each
 * delivered WorldDefinition under that name. It throws FileNotFoundException when the file is
 * absent.
 */
package app.terrain;

import app.persist.DataFile;

import app.persist.Listener;

import app.model.WorldDefinition;

import app.common.AppLog;

import game.world.WorldInfoStore;

import definitions.DefinitionRegistry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MapLoader {
    public static Map<String, WorldDefinition> terrains = new HashMap<String, WorldDefinition>();

    public static void loadConfig() {
        DefinitionRegistry.loadAll(true, "data/config/");
    }

    /**
     * E.g. name "forest" reads "data/maps/forest.terrain".
     */
    public static void loadMap(String name) throws IOException {
        final String path = "data/maps/" + name + ".terrain";
        final DataFile store = new WorldInfoStore(path);
        if (store.fileExists()) {
            store.loadInto(new Listener<WorldDefinition>() {
                @Override
                public void onLoaded(WorldDefinition item) {
                    // Every delivered item uses the same key, so a later one replaces an earlier
                    // one and a previously loaded map of that name.
                    terrains.put(name,  item);
                    AppLog.log.debug("Loaded terrain: " + name );
                }
            });
        } else throw new FileNotFoundException("Map file not found: " + store.getPath());
        // Reached only after a successful load, since the missing-file branch throws first.
        store.clear();
    }
}
