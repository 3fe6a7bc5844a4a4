package com.pridanix.client.level;

/**
 * Pairs a level name with the name of the world it is played in.
 */
public class Level {
    public final String name;
    public final String worldName;

    public Level(String name, String worldName) {
        this.name = name;
        this.worldName = worldName;
    }
}
