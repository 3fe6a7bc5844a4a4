package com.pridanix.serializer.security;

import fabrica.ge.data.Serializer;
import com.pridanix.api.session.JoinRequest;

import java.nio.ByteBuffer;

/**
 * Variable-length record: two strings followed by a one-byte mode.
 */
public class JoinRequestSerializer extends Serializer<JoinRequest> {
	private JoinRequest joinRequest = new JoinRequest();

	@Override
	public JoinRequest alloc() {
		return joinRequest;
	}

	@Override
	public void free(JoinRequest data) {
	}

	@Override
	protected void readContent(JoinRequest data, ByteBuffer buffer) {
		data.user = readUTF(buffer);
		data.passwordHash = readUTF(buffer);
		data.mode = buffer.get();
	}

	/**
	 * The two strings make the length vary, so no fixed byte count is given.
	 */
	@Override
	public int size() {
		return 0;
	}

	@Override
	protected void writeContent(JoinRequest data, ByteBuffer buffer) {
		// The order user, passwordHash, mode must match readContent.
		writeUTF(buffer, data.user);
		writeUTF(buffer, data.passwordHash);
		buffer.put((byte) data.mode);
	}

}
