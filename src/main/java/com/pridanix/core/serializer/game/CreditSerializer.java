/*
 * Encodes a Credit as three ints: id, amount and targetId. readContent and writeContent use the
 * same order, and both sides must keep it. alloc makes a new Credit each time and free keeps
 * nothing, so no instances are pooled.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Credit;

import java.io.IOException;

public class CreditSerializer extends Serializer<Credit> {
    /**
     * Three ints make 12 bytes: id, amount and targetId.
     */
    private static final int SIZE = Integer.BYTES * 3;

    @Override
    public Credit alloc() {
        return new Credit();
    }

    @Override
    public void free(Credit credit) {

    }

    @Override
    protected void readContent(Credit credit, MessageInputStream data, int version) throws IOException {
        // The read order must match writeContent field for field, or the values shift into the
        // wrong fields.
        credit.id = data.readInt();
        credit.amount = data.readInt();
        credit.targetId = data.readInt();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Credit credit, MessageOutputStream data) throws IOException {
        data.writeInt(credit.id);
        data.writeInt(credit.amount);
        data.writeInt(credit.targetId);
    }
}
