/*
 * Stores a PositionState in 12 bytes and reads it back in the same order: the int id, then x, y,
 * rotation and terrain dna as 16-bit shorts. The reader must consume the fields in exactly this
 * order to stay aligned.
 */
package com.pridanix.core.serializer.state;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.state.PositionState;

import java.io.IOException;

public class PositionStateSerializer extends Serializer<PositionState> {
	/**
	 * 4 bytes for the id plus four 2-byte shorts make 12.
	 */
	private static final int SIZE = 4 + 2 + 2 + 2 + 2;

	@Override
	public PositionState alloc() {
		return new PositionState();
	}

	@Override
	public void free(PositionState instance) {
	}

	@Override
	public void readContent(PositionState instance, MessageInputStream buffer, int version) throws IOException {
		instance.id = buffer.readInt();
		instance.x = buffer.readShort();
		instance.y = buffer.readShort();
		instance.rotation = buffer.readShort();
		instance.terrainDna = buffer.readShort();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public void writeContent(PositionState instance, MessageOutputStream buffer) throws IOException {
		buffer.writeInt(instance.id);
		// Each cast keeps only the low 16 bits, so an x of 40000 reads back as -25536.
		buffer.writeShort((short) instance.x);
		buffer.writeShort((short) instance.y);
		buffer.writeShort((short) instance.rotation);
		buffer.writeShort(instance.terrainDna);
	}
}
