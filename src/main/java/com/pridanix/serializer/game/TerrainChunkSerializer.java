/*
 * Serializes a terrain chunk as its x and y ints followed by every cell byte of its grid. It reads
 * them back in the same order into the chunk's existing data array.
 */
package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.world.TerrainChunk;

import java.nio.ByteBuffer;

public class TerrainChunkSerializer extends Serializer<TerrainChunk> {
    /**
     * 8 header bytes plus 32 * 32 cells gives 1032, which matches the payload only while
     * chunk.data is 32 by 32.
     */
    private static final int SIZE = Integer.BYTES * 2 + 32 * 32;

    @Override
    public TerrainChunk alloc() {
        return new TerrainChunk();
    }

    @Override
    public void free(TerrainChunk chunk) {

    }

    @Override
    protected void readContent(TerrainChunk chunk, ByteBuffer data) {
        chunk.x = data.getInt();
        chunk.y = data.getInt();

        // Both loops use chunk.data.length, so the grid must be square. Cells go column by column:
        // for example, cell x 1, y 0 is byte 8 + 1 * 32 + 0 = 40.
        for(int x = 0; x < chunk.data.length; x++){
            for(int y = 0; y < chunk.data.length; y++){
                chunk.data[y][x] = data.get();
            }
        }
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(TerrainChunk chunk, ByteBuffer data) {
        data.putInt(chunk.x);
        data.putInt(chunk.y);

        for(int x = 0; x < chunk.data.length; x++){
            for(int y = 0; y < chunk.data.length; y++){
                data.put(chunk.data[y][x]);
            }
        }
    }
}
