/*
 * Packs a PickState into 10 bytes and unpacks it in the same order: id and parent id as ints, then
 * slot and equipped as single bytes.
 */
package com.pridanix.core.serializer.state;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.state.PickState;

import java.io.IOException;

public class PickStateSerializer extends Serializer<PickState> {
	/**
	 * Two 4-byte ints and two 1-byte fields give 10.
	 */
	private static final int SIZE = 4 + 4 + 1 + 1;

	@Override
	public PickState alloc() {
		return new PickState();
	}

	@Override
	public void free(PickState instance) {
	}

	@Override
	public void readContent(PickState instance, MessageInputStream buffer, int version) throws IOException {
		instance.id = buffer.readInt();
		instance.parentId = buffer.readInt();
		// readByte is signed, so a slot written as 200 reads back as -56, and only 0..127
		// round-trip unchanged.
		instance.slot = buffer.readByte();
		instance.equipped = buffer.readByte();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public void writeContent(PickState instance, MessageOutputStream buffer) throws IOException {
		buffer.writeInt(instance.id);
		buffer.writeInt(instance.parentId);
		// The cast keeps only the low 8 bits of slot.
		buffer.writeByte((byte) instance.slot);
		buffer.writeByte(instance.equipped);
	}
}
