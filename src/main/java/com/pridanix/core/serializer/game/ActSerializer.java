package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Act;

import java.nio.ByteBuffer;

public class ActSerializer extends Serializer<Act> {
    /**
     * Two ints plus one byte make 9 bytes, in the same order that the read and write methods use.
     */
    private static final int SIZE = Integer.BYTES * 2 + Byte.BYTES;

    private final Act DATA = new Act();

    /**
     * Every call returns the same Act, so each read overwrites the one before.
     */
    @Override
    public Act alloc() {
        return DATA;
    }

    @Override
    public void free(Act act) {

    }

    @Override
    protected void readContent(Act act, ByteBuffer data) {
        act.id = data.getInt();
        act.targetId = data.getInt();
        act.action = data.get();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Act act, ByteBuffer data) {
        data.putInt(act.id);
        data.putInt(act.targetId);
        data.put(act.action);
    }
}
