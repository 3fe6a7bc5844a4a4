/*
 * Describes one level: its name and world name are fixed at construction, while map position,
 * size, free and tutorial flags, saved world state, progress and modification text are public
 * fields that callers set directly.
 */
package com.pridanix.client.level;

import com.pridanix.core.api.world.WorldState;

public class Level {
    public final String name;
    public final String worldName;
    public int x, y, size;
    public boolean free, tutorial;
    /**
     * The saved state, or null while the level has no saved world (GameManager.loadLevelState).
     */
    public WorldState worldState;
    public int progress;
    public String lastModified;

    public Level(String name, String worldName) {
        this.name = name;
        this.worldName = worldName;
    }

    public Level(String name, String worldName, boolean free, int x, int y, int size) {
        this(name, worldName);
        this.free = free;
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
