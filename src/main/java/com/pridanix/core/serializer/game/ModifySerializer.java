package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Modify;

import java.nio.ByteBuffer;

public class ModifySerializer extends Serializer<Modify> {
    /**
     * Three ints make 12 bytes: id, targetId and modifierId, in that order on both sides.
     */
    private static final int SIZE = Integer.BYTES * 3;

    private final Modify DATA = new Modify();

    /**
     * Every call returns the same Modify, so each read replaces the one before.
     */
    @Override
    public Modify alloc() {
        return DATA;
    }

    @Override
    public void free(Modify modify) {

    }

    @Override
    protected void readContent(Modify modify, ByteBuffer data) {
        modify.id = data.getInt();
        modify.targetId = data.getInt();
        modify.modifierId = data.getInt();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Modify modify, ByteBuffer data) {
        data.putInt(modify.id);
        data.putInt(modify.targetId);
        data.putInt(modify.modifierId);
    }
}
