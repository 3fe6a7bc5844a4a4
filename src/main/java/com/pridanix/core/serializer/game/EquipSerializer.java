/*
 * Converts an Equip to and from a fixed 10-byte record. writeContent emits id, itemId, equipSlot
 * and toSlot, and readContent reads them back in the same order. size reports that count.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Equip;

import java.io.IOException;

public class EquipSerializer extends Serializer<Equip> {
    /**
     * Two ints plus two bytes make 10 bytes: id, itemId, equipSlot and toSlot.
     */
    static final int SIZE = Integer.BYTES * 2 + Byte.BYTES * 2;

    @Override
    public Equip alloc() {
        return new Equip();
    }

    @Override
    public void free(Equip equip) {

    }

    /**
     * The version is ignored, so every version reads this layout.
     */
    @Override
    protected void readContent(Equip equip, MessageInputStream data, int version) throws IOException {
        equip.id = data.readInt();
        equip.itemId = data.readInt();
        equip.equipSlot = data.readByte();
        equip.toSlot = data.readByte();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Equip equip, MessageOutputStream data) throws IOException {
        data.writeInt(equip.id);
        data.writeInt(equip.itemId);
        // equipSlot comes before toSlot on both sides, and swapping one side alone would swap the
        // two slots on read.
        data.writeByte(equip.equipSlot);
        data.writeByte(equip.toSlot);
    }
}
