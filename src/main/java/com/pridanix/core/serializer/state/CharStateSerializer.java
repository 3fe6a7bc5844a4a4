/*
 * Encodes a CharState as an int id followed by the username and name strings, and decodes it by
 * reading those three values in the same order.
 */
package com.pridanix.core.serializer.state;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.state.CharState;

import java.io.IOException;

public class CharStateSerializer extends Serializer<CharState> {

	@Override
	public CharState alloc() {
		return new CharState();
	}

	@Override
	public void free(CharState data) {
	}

	@Override
	public void readContent(CharState instance, MessageInputStream buffer, int version) throws IOException {
		instance.id = buffer.readInt();
		instance.username = buffer.readString();
		instance.name = buffer.readString();
	}

	/**
	 * No fixed byte count fits, because both strings vary in length.
	 */
	@Override
	protected int size() {
		return 0;
	}

	@Override
	public void writeContent(CharState instance, MessageOutputStream buffer) throws IOException {
		buffer.writeInt(instance.id);
		buffer.writeString(instance.username);
		buffer.writeString(instance.name);
	}
}
