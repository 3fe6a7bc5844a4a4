/*
 * Holds difficulty, wave progress and a clock: time is the minute of the day, split by getHours
 * and getMinutes (135 gives 2 and 15), and totalTime counts every minute elapsed.
 */
package com.pridanix.api.world;

public class WorldState {
    
    public static final int DAY_IN_MINUTES = 24 * 60;
    
    public byte difficulty;
    public int wave;
    public int waveCount;
    public float waveState;
    
    public int time;
    public long totalTime;
    
    public static WorldState copy(WorldState source, WorldState pooled) {
        if (pooled == null) pooled = new WorldState();
        pooled.difficulty = source.difficulty;
        pooled.time = source.time;
        pooled.totalTime = source.totalTime;
        pooled.wave = source.wave;
        pooled.waveCount = source.waveCount;
        pooled.waveState = source.waveState;
        return pooled;
    }

    public int getHours() {
        return time / 60;
    }
    
    public int getMinutes() {
        return time % 60;
    }

    public void increaseMinute() {
        // Wraps at 1440, so after minute 1439 time returns to 0 while totalTime keeps growing.
        time = (time + 1) % DAY_IN_MINUTES;
        totalTime += 1;
    }
}
