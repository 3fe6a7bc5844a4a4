/*
 * Packs a LifeState into a fixed 10-byte record: the int id, then health, stamina and container as
 * shorts, read back in that same order. alloc returns a new LifeState each call and free does
 * nothing.
 */
package com.pridanix.core.serializer.state;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.state.LifeState;

import java.io.IOException;

public class LifeStateSerializer extends Serializer<LifeState> {
	/**
	 * 4+2+2+2 = 10 bytes: the id and three shorts.
	 */
	private static final int SIZE = 4 + 2 + 2 + 2;

	@Override
	public LifeState alloc() {
		return new LifeState();
	}

	@Override
	public void free(LifeState instance) {
	}

	@Override
	public void readContent(LifeState instance, MessageInputStream buffer, int version) throws IOException {
		instance.id = buffer.readInt();
		instance.health = buffer.readShort();
		instance.stamina = buffer.readShort();
		// container is read last because writeContent writes it last; reordering only one side
		// would hand each short to the wrong field.
		instance.container = buffer.readShort();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public void writeContent(LifeState instance, MessageOutputStream buffer) throws IOException {
		buffer.writeInt(instance.id);
		// No casts are needed because the fields are already shorts, so values round-trip exactly.
		buffer.writeShort(instance.health);
		buffer.writeShort(instance.stamina);
		buffer.writeShort(instance.container);
	}
}
