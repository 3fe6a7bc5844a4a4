/*
 * Converts entities to and from a message stream: a fixed header of id, flags, state bitmask,
 * position and tick count, then one block for each state bit present. readContent and writeContent
 * must keep the same field and block order, because the blocks carry no tags and the reader
 * decides what follows only from the states mask it has just read. Reading reuses one scratch
 * object per state type for every entity.
 */
package com.pridanix.server.entity;

import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.state.CharStateSerializer;
import com.pridanix.core.serializer.state.LifeStateSerializer;
import com.pridanix.core.serializer.state.PickStateSerializer;
import com.pridanix.core.serializer.state.PositionStateSerializer;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class EntitySerializer extends Serializer<Entity> {
    private CharStateSerializer charStateSerializer = new CharStateSerializer();
    private PositionStateSerializer positionStateSerializer = new PositionStateSerializer();
    private LifeStateSerializer lifeStateSerializer = new LifeStateSerializer();
    private PickStateSerializer pickStateSerializer = new PickStateSerializer();

    /**
     * free keeps nothing, so each alloc creates a fresh Entity.
     */
    @Override
    public Entity alloc() {
        return new Entity();
    }

    @Override
    public void free(Entity entity) {
    }

    /**
     * Scratch objects refilled on each read and passed to the entity setters; every read through
     * this serializer shares them.
     */
    DnaState dnaState = new DnaState();
    PositionState positionState = new PositionState();
    LifeState lifeState = new LifeState();
    CharState charState = new CharState();
    PickState pickState = new PickState();

    @Override
    protected void readContent(Entity entity, MessageInputStream i, int version) throws IOException {
        entity.id = i.readInt();
        entity.created = i.readBoolean();
        entity.controlled = i.readBoolean();
        entity.states = i.readInt();
        entity.posX = i.readInt();
        entity.posY = i.readInt();
        entity.tickCount = i.readInt();

        // state flags: 1 dna, 4 position, 16 life, 32 pick, 2 char
        if (entity.hasState(1)) {
            // Dna is stored as a short id and resolved through DnaMap on read.
            dnaState.dna = DnaMap.get(i.readShort());
            entity.setDnaState(dnaState);
        }
        if (entity.hasState(4)) {
            positionStateSerializer.readContent(positionState, i, version);
            entity.setPositionState(positionState);
        }
        if (entity.hasState(16)) {
            lifeStateSerializer.readContent(lifeState, i, version);
            entity.setLifeState(lifeState);
        }
        if (entity.hasState(32)) {
            pickStateSerializer.readContent(pickState, i, version);
            entity.setPickState(pickState);
        }
        if (entity.hasState(2)) {
            charStateSerializer.readContent(charState, i, version);
            entity.setCharState(charState);
        }
        // 53 = dna | position | life | pick
        if (!entity.hasState(53)) {
            // Logs an error but still keeps the partly loaded entity.
            Ge.log.e(entity + " didn't loaded all required states: " + entity.active + " (" + entity.states + ")");
        }
    }

    @Override
    protected int size() {
        return 0;
    }

    @Override
    protected void writeContent(Entity entity, MessageOutputStream o) throws IOException {
        // The header order here must match readContent; states is written before the blocks so the
        // reader knows which ones follow.
        o.writeInt(entity.id);
        o.writeBoolean(entity.created);
        o.writeBoolean(entity.controlled);
        o.writeInt(entity.states);
        o.writeInt(entity.posX);
        o.writeInt(entity.posY);
        o.writeInt(entity.tickCount);
        // The id is narrowed to short to match the readShort on load.
        if (entity.hasState(1))
            o.writeShort((short) entity.dnaState.dna.id);
        if (entity.hasState(4))
            positionStateSerializer.writeContent(entity.positionState, o);
        if (entity.hasState(16))
            lifeStateSerializer.writeContent(entity.lifeState, o);
        if (entity.hasState(32))
            pickStateSerializer.writeContent(entity.pickState, o);
        if (entity.hasState(2))
            charStateSerializer.writeContent(entity.charState, o);
    }
}
