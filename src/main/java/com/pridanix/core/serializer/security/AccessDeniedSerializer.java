/*
 * Moves an AccessDenied message as a single byte holding its code. alloc makes a new object each
 * call, free does nothing, and size reports that one byte.
 */
package com.pridanix.core.serializer.security;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.security.AccessDenied;

import java.io.IOException;

/**
 * One-byte payload holding only the denial code.
 */
public class AccessDeniedSerializer extends Serializer<AccessDenied> {

	@Override
	public AccessDenied alloc() {
		return new AccessDenied();
	}

	@Override
	public void free(AccessDenied data) {
	}

	@Override
	protected void readContent(AccessDenied data, MessageInputStream buffer, int version) throws IOException {
		// readByte() yields a signed byte, so only codes -128..127 round-trip.
		data.code = buffer.readByte();
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	protected void writeContent(AccessDenied data, MessageOutputStream buffer) throws IOException {
		// The cast keeps only the low 8 bits, so a code of 200 is written as -56 and reads back as
		// -56.
		buffer.writeByte((byte) data.code);
	}
}
