/*
 * Holds a world's level, time of day, total elapsed minutes, wave flag and progress, and
 * difficulty. time wraps within a 1440-minute day while totalTime keeps counting, so
 * increaseMinute and setTime update both together. copy fills a given or newly created instance
 * field by field.
 */
package com.pridanix.core.api.world;

public class WorldState {
    
    public static final int DAY_IN_MINUTES = 1440;
    
    public int level = 1;
    public int time;
    public long totalTime;
    public boolean wave;
    public float waveState;
    /**
     * Difficulty byte: 0 easy, 1 normal, 2 hard.
     */
    public byte difficulty;
    
    public static WorldState copy(WorldState source, WorldState destination) {
        if (destination == null) destination = new WorldState();
        
        destination.level = source.level;
        destination.time = source.time;
        destination.totalTime = source.totalTime;
        destination.wave = source.wave;
        destination.waveState = source.waveState;
        destination.difficulty = source.difficulty;
        return destination;
    }

    public int getHours() {
        return time / 60;
    }
    
    public int getMinutes() {
        return time % 60;
    }
    
    /**
     * No zero padding is added, so time 545 reads as "9:5".
     */
    public String getTimeString() {
        return getHours() + ":" + getMinutes();
    }
    
    public void increaseMinute() {
        // Each call advances two minutes, so time 1439 becomes 1 while totalTime grows by 2.
        time = (time + 2) % DAY_IN_MINUTES;
        totalTime += 2;
    }
    
    public void setTime(int value) {
        time = value % DAY_IN_MINUTES;
        totalTime = value;
    }
}
