package com.pridanix.serializer.state;

import fabrica.ge.data.Serializer;
import com.pridanix.DnaMap;
import com.pridanix.api.state.DnaState;

import java.nio.ByteBuffer;

/**
 * Sends the dna by its numeric id and resolves it again through DnaMap on read.
 */
public class DnaStateSerializer extends Serializer<DnaState> {
	private final DnaState instance = new DnaState();

	@Override
	public DnaState alloc() {
		return instance;
	}

	@Override
	public void free(DnaState instance) {
	}

	@Override
	protected void readContent(DnaState instance, ByteBuffer buffer) {
		instance.id = buffer.getInt();
		// The short is looked up in DnaMap, so the id must be one DnaMap knows.
		instance.dna = DnaMap.get(buffer.getShort());
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	protected void writeContent(DnaState instance, ByteBuffer buffer) {
		buffer.putInt(instance.id);
		// dna must be non-null, and its id must fit in 16 bits.
		buffer.putShort((short) instance.dna.id);
	}
}
