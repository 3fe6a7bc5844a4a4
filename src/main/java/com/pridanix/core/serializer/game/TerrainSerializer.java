/*
 * Encodes a Terrain as its size followed by the raw bytes of each row. Reading allocates a fresh
 * size by size grid and fills it row by row. A 64-tile map therefore takes 4 + 4096 bytes.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.world.Terrain;

import java.io.IOException;

/**
 * The size, then size * size cells, row by row (data[y][x]).
 */
public class TerrainSerializer extends Serializer<Terrain> {

    @Override
    public Terrain alloc() {
        return new Terrain();
    }

    @Override
    public void free(Terrain terrain) {

    }

    @Override
    protected void readContent(Terrain terrain, MessageInputStream data, int version) throws IOException {
        terrain.size = data.readInt();
        // A negative size throws NegativeArraySizeException; a size of zero gives an empty grid
        // and no rows are read.
        terrain.data = new byte[terrain.size][terrain.size];
        for (int y = 0; y < terrain.size; y++) {
            // readFully fills the whole row, exactly size bytes.
            data.readFully(terrain.data[y]);
        }
    }

    @Override
    protected int size() {
        // The size of the grid varies, so no fixed size is given.
        return 0;
    }

    @Override
    protected void writeContent(Terrain terrain, MessageOutputStream data) throws IOException {
        data.writeInt(terrain.size);
        for (int y = 0; y < terrain.size; y++) {
            // Each row is written at its actual length, so rows must be exactly size long for
            // readContent to line up.
            data.write(terrain.data[y]);
        }
    }
}
