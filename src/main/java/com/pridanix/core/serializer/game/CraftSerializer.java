/*
 * Converts a craft order to a fixed 22-byte record and back, using three ints, four shorts and two
 * bytes. readContent must take the fields in exactly the order writeContent emits them. On the
 * wire the pick flag comes before amount, which is not the order the SIZE comment lists.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Craft;

import java.io.IOException;

public class CraftSerializer extends Serializer<Craft> {
    /**
     * 3 ints, 4 shorts and 2 bytes make 22 bytes: id, crafterId, dnaToCraftId, x, y, amount, the
     * pick flag, recipe and credits.
     */
    static final int SIZE = Integer.BYTES * 3 + Short.BYTES * 4 + Byte.BYTES * 2;

    @Override
    public Craft alloc() {
        return new Craft();
    }

    @Override
    public void free(Craft craft) {

    }

    @Override
    protected void readContent(Craft craft, MessageInputStream data, int version) throws IOException {
        craft.id = data.readInt();
        craft.crafterId = data.readInt();
        craft.dnaToCraftId = data.readShort();
        craft.x = data.readShort();
        craft.y = data.readShort();
        // The flag is one byte that reads as true only when it equals 1, and writeContent emits
        // only 1 or 0.
        craft.pick = data.readByte() == 1;
        craft.amount = data.readShort();
        craft.recipe = data.readByte();
        craft.credits = data.readInt();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Craft craft, MessageOutputStream data) throws IOException {
        data.writeInt(craft.id);
        data.writeInt(craft.crafterId);
        data.writeShort(craft.dnaToCraftId);
        // x and y are narrowed to shorts, so coordinates outside -32768 to 32767 wrap. recipe
        // likewise keeps only its low 8 bits.
        data.writeShort((short) craft.x);
        data.writeShort((short) craft.y);
        data.writeByte((byte) (craft.pick ? 1 : 0));
        data.writeShort(craft.amount);
        data.writeByte((byte) craft.recipe);
        data.writeInt(craft.credits);
    }
}
