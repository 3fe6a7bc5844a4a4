package com.pridanix.serializer.security;

import fabrica.ge.data.Serializer;
import com.pridanix.api.session.JoinResponse;

import java.nio.ByteBuffer;

/**
 * Layout: 17 fixed bytes (four ints and one flag byte), then the message string.
 */
public class JoinResponseSerializer extends Serializer<JoinResponse> {
	private JoinResponse joinResponse = new JoinResponse();

	@Override
	public JoinResponse alloc() {
		return joinResponse;
	}

	@Override
	public void free(JoinResponse data) {
	}

	@Override
	protected void readContent(JoinResponse data, ByteBuffer buffer) {
		data.userId = buffer.getInt();
		data.charId = buffer.getInt();
		// Only the byte 1 counts as authorized; any other value reads as false.
		data.authorized = buffer.get() == 1;
		data.worldSize = buffer.getInt();
		data.worldChunks = buffer.getInt();
		data.message = readUTF(buffer);
	}

	/**
	 * No fixed count, because the trailing message varies in length.
	 */
	@Override
	public int size() {
		return 0;
	}

	@Override
	protected void writeContent(JoinResponse data, ByteBuffer buffer) {
		buffer.putInt(data.userId);
		buffer.putInt(data.charId);
		buffer.put((byte) (data.authorized ? 1 : 0));
		buffer.putInt(data.worldSize);
		buffer.putInt(data.worldChunks);
		writeUTF(buffer, data.message);
	}

}
