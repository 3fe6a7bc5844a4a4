package com.pridanix.serializer.state;

import fabrica.ge.data.Serializer;
import com.pridanix.api.state.LifeState;

import java.nio.ByteBuffer;

public class LifeStateSerializer extends Serializer<LifeState> {
	/**
	 * 4+2+2+2 = 10 bytes: the id and three shorts.
	 */
	private static final int SIZE = 4 + 2 + 2 + 2;

	private final LifeState instance = new LifeState();

	@Override
	public LifeState alloc() {
		return instance;
	}

	@Override
	public void free(LifeState instance) {
	}

	@Override
	public void readContent(LifeState instance, ByteBuffer buffer) {
		instance.id = buffer.getInt();
		instance.health = buffer.getShort();
		instance.stamina = buffer.getShort();
		instance.container = buffer.getShort();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public void writeContent(LifeState instance, ByteBuffer buffer) {
		buffer.putInt(instance.id);
		// No casts are needed because the fields are already shorts, so values round-trip exactly.
		buffer.putShort(instance.health);
		buffer.putShort(instance.stamina);
		buffer.putShort(instance.container);
	}
}
