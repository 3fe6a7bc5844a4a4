package com.pridanix.core.api.world;

public class Terrain {
    
    /**
     * The map compiler fills this as data[y][x], one dna id byte per cell.
     */
    public byte[][] data;
    /** Width and Height */
    public int size;
}
