package com.pridanix.serializer.security;

import fabrica.ge.data.Serializer;
import com.pridanix.api.session.Leave;

import java.nio.ByteBuffer;

/**
 * Carries two ints, userId then charId.
 */
public class LeaveSerializer extends Serializer<Leave> {
	private Leave instance = new Leave();

	@Override
	public Leave alloc() {
		return instance;
	}

	@Override
	public void free(Leave instance) {
	}

	@Override
	protected void readContent(Leave instance, ByteBuffer buffer) {
		instance.userId = buffer.getInt();
		instance.charId = buffer.getInt();
	}

	/**
	 * 4 + 4 bytes for the two ints.
	 */
	@Override
	protected int size() {
		return 8;
	}

	@Override
	protected void writeContent(Leave instance, ByteBuffer buffer) {
		buffer.putInt(instance.userId);
		buffer.putInt(instance.charId);
	}
}
