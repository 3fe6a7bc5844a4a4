/*
 * Writes a DnaState as its int id plus the short id of its dna entry. On reading, the short is
 * turned back into an entry through DnaMap.get, so only the id crosses the stream.
 */
package com.pridanix.core.serializer.state;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.state.DnaState;

import java.io.IOException;

public class DnaStateSerializer extends Serializer<DnaState> {

	@Override
	public DnaState alloc() {
		return new DnaState();
	}

	@Override
	public void free(DnaState instance) {
	}

	@Override
	protected void readContent(DnaState instance, MessageInputStream buffer, int version) throws IOException {
		instance.id = buffer.readInt();
		// The entry is looked up by id rather than rebuilt, so writer and reader must share the
		// same DnaMap contents.
		instance.dna = DnaMap.get(buffer.readShort());
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	protected void writeContent(DnaState instance, MessageOutputStream buffer) throws IOException {
		buffer.writeInt(instance.id);
		// dna must be non-null here, or the field access throws.
		buffer.writeShort((short) instance.dna.id);
	}
}
