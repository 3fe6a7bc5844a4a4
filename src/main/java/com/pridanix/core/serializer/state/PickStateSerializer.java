package com.pridanix.serializer.state;

import fabrica.ge.data.Serializer;
import com.pridanix.api.state.PickState;

import java.nio.ByteBuffer;

public class PickStateSerializer extends Serializer<PickState> {
	/**
	 * 4+4+1+1 = 10 bytes: id, parentId, slot and equipped.
	 */
	private static final int SIZE = 4 + 4 + 1 + 1;

	private final PickState instance = new PickState();

	@Override
	public PickState alloc() {
		return instance;
	}

	@Override
	public void free(PickState instance) {
	}

	@Override
	public void readContent(PickState instance, ByteBuffer buffer) {
		instance.id = buffer.getInt();
		instance.parentId = buffer.getInt();
		// slot is read as a signed byte, so only -128..127 round-trip.
		instance.slot = buffer.get();
		instance.equipped = buffer.get();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public void writeContent(PickState instance, ByteBuffer buffer) {
		buffer.putInt(instance.id);
		buffer.putInt(instance.parentId);
		buffer.put((byte) instance.slot);
		// equipped goes out without a cast because it is already a byte.
		buffer.put(instance.equipped);
	}
}
