/*
 * Writes an identifiable's id as one 2-byte short into a ByteBuffer and reads it back, matching
 * the 2 that size reports.
 */
package com.pridanix.serializer;

import fabrica.ge.data.Serializer;
import com.pridanix.api.Identifiable;

import java.nio.ByteBuffer;

public class IdentifiableSerializer extends Serializer<Identifiable> {
    @Override
    public Identifiable alloc() {
        return new Identifiable();
    }

    @Override
    public void free(Identifiable data) {

    }

    @Override
    protected void readContent(Identifiable identifiable, ByteBuffer data) {
        identifiable.id = data.getShort();
    }

    @Override
    protected int size() {
        return 2;
    }

    @Override
    protected void writeContent(Identifiable identifiable, ByteBuffer data) {
        // The cast keeps only the low 16 bits, so ids outside -32768 to 32767 come back changed.
        data.putShort((short) identifiable.id);
    }
}
