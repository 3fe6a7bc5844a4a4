/*
 * Converts a Drop to and from a fixed 17-byte record. writeContent emits id, targetId, x, y and
 * fromSlot, and readContent reads them back in the same order. size reports that count.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Drop;

import java.io.IOException;

public class DropSerializer extends Serializer<Drop> {
    /**
     * Four ints plus one byte make 17 bytes: id, targetId, x, y and fromSlot.
     */
    private static final int SIZE = Integer.BYTES * 4 + Byte.BYTES;

    @Override
    public Drop alloc() {
        return new Drop();
    }

    @Override
    public void free(Drop drop) {

    }

    /**
     * The version is ignored, so only one layout is ever read.
     */
    @Override
    protected void readContent(Drop drop, MessageInputStream data, int version) throws IOException {
        drop.id = data.readInt();
        drop.targetId = data.readInt();
        // x and y travel as full ints here, unlike MoveSerializer, which narrows them to short.
        drop.x = data.readInt();
        drop.y = data.readInt();
        // fromSlot is the last byte, so the record ends here.
        drop.fromSlot = data.readByte();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Drop drop, MessageOutputStream data) throws IOException {
        data.writeInt(drop.id);
        data.writeInt(drop.targetId);
        data.writeInt(drop.x);
        data.writeInt(drop.y);
        // fromSlot is narrowed to a byte, so values outside -128..127 wrap.
        data.writeByte((byte) drop.fromSlot);
    }
}
