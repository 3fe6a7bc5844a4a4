/*
 * Turns a terrain query into an 8-byte record and back: id as an int, then x and y as shorts.
 */
package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.world.TerrainQuery;

import java.nio.ByteBuffer;

public class TerrainQuerySerializer extends Serializer<TerrainQuery> {
    private static final int SIZE = Integer.BYTES +  Short.BYTES * 2;

    /**
     * alloc hands out this one instance on every call, so each read overwrites the previous
     * result, and free has nothing to release.
     */
    TerrainQuery terrainLoad = new TerrainQuery();

    @Override
    public TerrainQuery alloc() {
        return terrainLoad;
    }

    @Override
    public void free(TerrainQuery data) {

    }

    @Override
    protected void readContent(TerrainQuery terrainLoad, ByteBuffer data) {
        terrainLoad.id = data.getInt();
        terrainLoad.x = data.getShort();
        terrainLoad.y = data.getShort();
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(TerrainQuery terrainLoad, ByteBuffer data) {
        data.putInt(terrainLoad.id);
        // x and y are narrowed to shorts, so coordinates outside -32768 to 32767 wrap.
        data.putShort((short) terrainLoad.x);
        data.putShort((short) terrainLoad.y);
    }
}
