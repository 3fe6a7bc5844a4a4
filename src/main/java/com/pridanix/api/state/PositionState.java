/*
 * Holds x, y, rotation and a terrainDna value for an id; copy writes all five fields into a reused
 * instance, allocating one only when given null, and set changes only x and y.
 */
package com.pridanix.api.state;

import com.pridanix.api.Identifiable;

public class PositionState extends Identifiable {
    public int x;
    public int y;
    public int rotation;
    public short terrainDna;

    public static PositionState copy(PositionState source, PositionState pooled) {
        if (pooled == null) pooled = new PositionState();
        pooled.id = source.id;
        pooled.x = source.x;
        pooled.y = source.y;
        pooled.rotation = source.rotation;
        pooled.terrainDna = source.terrainDna;
        return pooled;
    }
    
    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
