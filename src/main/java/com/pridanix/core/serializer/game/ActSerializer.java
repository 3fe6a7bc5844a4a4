/*
 * Converts an Act to and from a fixed 9-byte record. writeContent emits id, targetId and action,
 * and readContent reads them back into a given Act in the same order. size reports the fixed byte
 * count.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Act;

import java.io.IOException;

public class ActSerializer extends Serializer<Act> {
    /**
     * Two ints plus one byte make 9 bytes, in the same order that the read and write methods use.
     */
    private static final int SIZE = Integer.BYTES * 2 + Byte.BYTES;

    @Override
    public Act alloc() {
        return new Act();
    }

    @Override
    public void free(Act act) {

    }

    /**
     * The version argument is not consulted, so every version reads this same three-field layout.
     */
    @Override
    protected void readContent(Act act, MessageInputStream data, int version) throws IOException {
        act.id = data.readInt();
        act.targetId = data.readInt();
        act.action = data.readByte();
    }

    @Override
    public int size() {
        // Matches the bytes written below, so a change to either side must change SIZE too.
        return SIZE;
    }

    @Override
    protected void writeContent(Act act, MessageOutputStream data) throws IOException {
        data.writeInt(act.id);
        data.writeInt(act.targetId);
        data.writeByte(act.action);
    }
}
