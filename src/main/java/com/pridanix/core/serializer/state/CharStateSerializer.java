package com.pridanix.serializer.state;

import fabrica.ge.data.Serializer;
import com.pridanix.api.state.CharState;

import java.nio.ByteBuffer;

/**
 * An int id and then two strings. The length varies, hence size() returns 0.
 */
public class CharStateSerializer extends Serializer<CharState> {
	private final CharState instance = new CharState();

	@Override
	public CharState alloc() {
		return instance;
	}

	@Override
	public void free(CharState data) {
	}

	@Override
	public void readContent(CharState instance, ByteBuffer buffer) {
		instance.id = buffer.getInt();
		// username must be read before name, in the same order writeContent uses.
		instance.username = readUTF(buffer);
		instance.name = readUTF(buffer);
	}

	@Override
	protected int size() {
		return 0;
	}

	@Override
	public void writeContent(CharState instance, ByteBuffer buffer) {
		buffer.putInt(instance.id);
		writeUTF(buffer, instance.username);
		writeUTF(buffer, instance.name);
	}
}
