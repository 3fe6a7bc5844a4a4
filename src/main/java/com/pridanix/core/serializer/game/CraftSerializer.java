package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Craft;

import java.nio.ByteBuffer;

public class CraftSerializer extends Serializer<Craft> {
    /**
     * 2 ints, 4 shorts and 2 bytes make 18 bytes: id, crafterId, dnaToCraftId, x, y, amount, the
     * pick flag and recipe.
     */
    static final int SIZE = Integer.BYTES * 2 + Short.BYTES * 4 + Byte.BYTES * 2;

    private final Craft DATA = new Craft();

    @Override
    public Craft alloc() {
        return DATA;
    }

    @Override
    public void free(Craft craft) {

    }

    @Override
    protected void readContent(Craft craft, ByteBuffer data) {
        craft.id = data.getInt();
        craft.crafterId = data.getInt();
        craft.dnaToCraftId = data.getShort();
        craft.x = data.getShort();
        craft.y = data.getShort();
        // Only the byte value 1 reads as true. The writer emits 0 or 1.
        craft.pick = data.get() == 1;
        craft.amount = data.getShort();
        craft.recipe = data.get();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Craft craft, ByteBuffer data) {
        data.putInt(craft.id);
        data.putInt(craft.crafterId);
        data.putShort(craft.dnaToCraftId);
        // x and y are narrowed to short, so coordinates outside -32768..32767 wrap.
        data.putShort((short) craft.x);
        data.putShort((short) craft.y);
        data.put((byte) (craft.pick ? 1 : 0));
        data.putShort(craft.amount);
        data.put((byte) craft.recipe);
    }
}
