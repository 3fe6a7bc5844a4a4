/*
 * Writes a Leave as userId then charId, each a 4-byte int, and reads them back in that same order
 * into the given object, giving a fixed 8-byte record.
 */
package com.pridanix.core.serializer.security;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.session.Leave;

import java.io.IOException;

/**
 * Carries two ints, userId then charId.
 */
public class LeaveSerializer extends Serializer<Leave> {

	@Override
	public Leave alloc() {
		return new Leave();
	}

	@Override
	public void free(Leave instance) {
	}

	@Override
	protected void readContent(Leave instance, MessageInputStream buffer, int version) throws IOException {
		instance.userId = buffer.readInt();
		instance.charId = buffer.readInt();
	}

	/**
	 * 4 + 4 bytes for the two ints.
	 */
	@Override
	protected int size() {
		return 8;
	}

	@Override
	protected void writeContent(Leave instance, MessageOutputStream buffer) throws IOException {
		// Swapping these two writes without swapping the reads would silently exchange userId and
		// charId.
		buffer.writeInt(instance.userId);
		buffer.writeInt(instance.charId);
	}
}
