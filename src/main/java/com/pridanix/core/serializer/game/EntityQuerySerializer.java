package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.world.EntityQuery;

import java.nio.ByteBuffer;

public class EntityQuerySerializer extends Serializer<EntityQuery> {
    /**
     * Two ints plus one short make 10 bytes: id, entityId and offset.
     */
    private static final int SIZE = Integer.BYTES * 2 + Short.BYTES;

    private EntityQuery instance = new EntityQuery();

    /**
     * Every call returns the same instance, so each read overwrites the one before.
     */
    @Override
    public EntityQuery alloc() {
        return instance;
    }

    @Override
    public void free(EntityQuery data) {

    }

    @Override
    protected void readContent(EntityQuery entityQuery, ByteBuffer data) {
        entityQuery.id = data.getInt();
        entityQuery.entityId = data.getInt();
        entityQuery.offset = data.getShort();
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(EntityQuery entityQuery, ByteBuffer data) {
        data.putInt(entityQuery.id);
        data.putInt(entityQuery.entityId);
        // The cast wraps offsets outside the short range. For example, 40000 reads back as -25536.
        data.putShort((short) entityQuery.offset);
    }
}
