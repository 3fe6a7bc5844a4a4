package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Equip;

import java.nio.ByteBuffer;

public class EquipSerializer extends Serializer<Equip> {
    /**
     * Two ints plus two bytes make 10 bytes: id, itemId, equipSlot and toSlot.
     */
    static final int SIZE = Integer.BYTES * 2 + Byte.BYTES * 2;

    private final Equip DATA = new Equip();

    /**
     * Every call returns the same Equip, so each read overwrites the previous values.
     */
    @Override
    public Equip alloc() {
        return DATA;
    }

    @Override
    public void free(Equip equip) {

    }

    @Override
    protected void readContent(Equip equip, ByteBuffer data) {
        equip.id = data.getInt();
        equip.itemId = data.getInt();
        equip.equipSlot = data.get();
        equip.toSlot = data.get();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Equip equip, ByteBuffer data) {
        data.putInt(equip.id);
        data.putInt(equip.itemId);
        data.put(equip.equipSlot);
        data.put(equip.toSlot);
    }
}
