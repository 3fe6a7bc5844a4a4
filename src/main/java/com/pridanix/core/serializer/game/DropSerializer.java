package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Drop;

import java.nio.ByteBuffer;

public class DropSerializer extends Serializer<Drop> {
    /**
     * Four ints plus one byte make 17 bytes: id, targetId, x, y and fromSlot.
     */
    private static final int SIZE = Integer.BYTES * 4 + Byte.BYTES;

    private final Drop DATA = new Drop();

    /**
     * Every call returns the same Drop, so each read overwrites the one before.
     */
    @Override
    public Drop alloc() {
        return DATA;
    }

    @Override
    public void free(Drop drop) {

    }

    @Override
    protected void readContent(Drop drop, ByteBuffer data) {
        drop.id = data.getInt();
        drop.targetId = data.getInt();
        drop.x = data.getInt();
        drop.y = data.getInt();
        drop.fromSlot = data.get();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Drop drop, ByteBuffer data) {
        data.putInt(drop.id);
        data.putInt(drop.targetId);
        data.putInt(drop.x);
        data.putInt(drop.y);
        // fromSlot is narrowed to a byte, so values outside -128..127 wrap.
        data.put((byte) drop.fromSlot);
    }
}
