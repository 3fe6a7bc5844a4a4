/*
 * Holds an entity's grid x and y, rotation and terrain dna id.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

public class PositionState extends Identifiable {

    public int x;
    public int y;
    public short terrainDna;
    public int rotation;

    /**
     * Copies all five fields, including id, allocating a target when it is null.
     */
    public static PositionState copy(PositionState source, PositionState target) {

        if (target == null) target = new PositionState();

        target.id = source.id;
        target.x = source.x;
        target.y = source.y;
        target.rotation = source.rotation;
        target.terrainDna = source.terrainDna;

        return target;
    }

    /**
     * Changes only the coordinates, leaving rotation and terrain untouched.
     */
    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
