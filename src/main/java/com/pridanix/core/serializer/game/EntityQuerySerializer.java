/*
 * Encodes an entity query as a fixed 10-byte record and decodes it in the same order: id and
 * entityId as ints, then offset as a short.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.world.EntityQuery;

import java.io.IOException;

public class EntityQuerySerializer extends Serializer<EntityQuery> {
    /**
     * 4 + 4 + 2 = 10 bytes, matching the two ints and one short written below.
     */
    private static final int SIZE = Integer.BYTES * 2 + Short.BYTES;

    @Override
    public EntityQuery alloc() {
        return new EntityQuery();
    }

    @Override
    public void free(EntityQuery data) {

    }

    @Override
    protected void readContent(EntityQuery entityQuery, MessageInputStream data, int version) throws IOException {
        entityQuery.id = data.readInt();
        entityQuery.entityId = data.readInt();
        entityQuery.offset = data.readShort();
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(EntityQuery entityQuery, MessageOutputStream data) throws IOException {
        data.writeInt(entityQuery.id);
        data.writeInt(entityQuery.entityId);
        // offset is narrowed to a short, so values outside -32768 to 32767 wrap and come back
        // changed.
        data.writeShort((short) entityQuery.offset);
    }
}
