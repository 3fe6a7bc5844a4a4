/*
 * Builds the fixed table of fifteen levels and loads each one's saved state. init must run before
 * load, since load reads the map that init creates. On the first play, load also copies the first
 * map's terrain, state and entity files from the internal assets into the external data folder
 * before any level state is read.
 */
package com.pridanix.client.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import fabrica.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.server.S;

import java.util.LinkedHashMap;
import java.util.Map;

public class LevelManager {
    /**
     * Keyed by world name; stays null until init runs.
     */
    public Map<String, Level> levels;

    private void add(Level level) {
        // A second level with the same world name replaces the first while keeping the first one's
        // place in the order.
        levels.put(level.worldName, level);
    }

    public Level get(String world) {
        return levels.get(world);
    }

    public void init() {
        // Only the first call builds the table, so repeated calls keep the same Level objects.
        if (levels == null) {
            // Insertion order is kept, so load visits levels from map1 to map15.
            levels = new LinkedHashMap<String, Level>();

            // Only the first three levels are built with this flag true; the rest pass false.
            final boolean available = true;

            Level level;

            level = new Level(Ge.translate("level.Map1.Name"), "map1", available, 150, 200, 100);
            // Only map1 is flagged as the tutorial, and its files are the ones copied on first
            // play.
            level.tutorial = true;
            add(level);
            add(new Level(Ge.translate("level.Map2.Name"), "map2", available, 480, 190, 100));
            add(new Level(Ge.translate("level.Map3.Name"), "map3", available, 300, 350, 100));

            add(new Level(Ge.translate("level.Map4.Name"), "map4", false, 750, 200, 100));
            add(new Level(Ge.translate("level.Map5.Name"), "map5", false, 150, 680, 100));
            add(new Level(Ge.translate("level.Map6.Name"), "map6", false, 450, 620, 100));
            add(new Level(Ge.translate("level.Map7.Name"), "map7", false, 600, 420, 100));
            add(new Level(Ge.translate("level.Map8.Name"), "map8", false, 750, 750, 100));

            add(new Level(Ge.translate("level.Map9.Name"), "map9", false, 900, 500, 100));
            add(new Level(Ge.translate("level.Map10.Name"), "map10", false, 620, 1000, 100));
            add(new Level(Ge.translate("level.Map11.Name"), "map11", false, 200, 950, 100));
            add(new Level(Ge.translate("level.Map12.Name"), "map12", false, 450, 1300, 100));

            add(new Level(Ge.translate("level.Map13.Name"), "map13", false, 1150, 850, 100));
            add(new Level(Ge.translate("level.Map14.Name"), "map14", false, 1200, 450, 100));
            add(new Level(Ge.translate("level.Map15.Name"), "map15", false, 1250, 1200, 100));
        }
    }

    public void load() {
        // On first play the bundled map1 files are copied over whatever is in the external folder.
        if (C.settings.firstTimePlaying) {
            // copy default map and all data to the external folder
            final FileHandle terrainTarget = Gdx.files.external(S.directoryData + "map1.terrain");
            try {
                final FileHandle terrainSource = Gdx.files.internal(S.directoryInternal + "maps/map1.terrain");
                final FileHandle stateSource = Gdx.files.internal(S.directoryInternal + "maps/map1.state");
                final FileHandle entitiesSource = Gdx.files.internal(S.directoryInternal + "maps/map1.entities");
                terrainSource.copyTo(terrainTarget);
                stateSource.copyTo(Gdx.files.external(S.directoryData + "map1.state"));
                entitiesSource.copyTo(Gdx.files.external(S.directoryData + "map1.entities"));
                Ge.log.v("Copied tutorial level");
            } catch (GdxRuntimeException e) {
                C.events.onDeviceError("This game requires access to your SD card, but your device doesn't seem to allow it.");
            }
        }

        // Each level's state is loaded in table order, including levels whose files were not
        // copied.
        for (Level level : levels.values()) {
            C.gameManager.loadLevelState(level);
        }
    }
}
