/*
 * Converts a Modify to and from a fixed 12-byte record of three ints. writeContent emits id,
 * targetId and modifierId, and readContent reads them back in the same order.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Modify;

import java.io.IOException;

public class ModifySerializer extends Serializer<Modify> {
    /**
     * Three ints make 12 bytes: id, targetId and modifierId, in that order on both sides.
     */
    private static final int SIZE = Integer.BYTES * 3;

    @Override
    public Modify alloc() {
        return new Modify();
    }

    @Override
    public void free(Modify modify) {

    }

    /**
     * The version is ignored, and the three int reads must keep the writer's order.
     */
    @Override
    protected void readContent(Modify modify, MessageInputStream data, int version) throws IOException {
        modify.id = data.readInt();
        modify.targetId = data.readInt();
        modify.modifierId = data.readInt();
    }

    @Override
    public int size() {
        // A fixed count, unlike the variable-length serializers here that return 0.
        return SIZE;
    }

    @Override
    protected void writeContent(Modify modify, MessageOutputStream data) throws IOException {
        data.writeInt(modify.id);
        data.writeInt(modify.targetId);
        data.writeInt(modify.modifierId);
    }
}
