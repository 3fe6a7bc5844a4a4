package com.pridanix.serializer.state;

import fabrica.ge.data.Serializer;
import com.pridanix.api.state.PositionState;

import java.nio.ByteBuffer;

public class PositionStateSerializer extends Serializer<PositionState> {
	/**
	 * 4+2+2+2+2 = 12 bytes: the id and four shorts.
	 */
	private static final int SIZE = 4 + 2 + 2 + 2 + 2;

	private final PositionState instance = new PositionState();

	@Override
	public PositionState alloc() {
		return instance;
	}

	@Override
	public void free(PositionState instance) {
	}

	@Override
	public void readContent(PositionState instance, ByteBuffer buffer) {
		instance.id = buffer.getInt();
		instance.x = buffer.getShort();
		instance.y = buffer.getShort();
		instance.rotation = buffer.getShort();
		instance.terrainDna = buffer.getShort();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public void writeContent(PositionState instance, ByteBuffer buffer) {
		buffer.putInt(instance.id);
		// x, y and rotation keep only 16 bits. For example, 40000 is sent as -25536.
		buffer.putShort((short) instance.x);
		buffer.putShort((short) instance.y);
		buffer.putShort((short) instance.rotation);
		// terrainDna is already a short, so it needs no cast.
		buffer.putShort(instance.terrainDna);
	}
}
