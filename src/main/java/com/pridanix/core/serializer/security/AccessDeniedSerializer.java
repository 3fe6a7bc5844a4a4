package com.pridanix.serializer.security;

import fabrica.ge.data.Serializer;
import com.pridanix.api.security.AccessDenied;

import java.nio.ByteBuffer;

/**
 * One-byte payload holding only the denial code.
 */
public class AccessDeniedSerializer extends Serializer<AccessDenied> {
	private final AccessDenied data = new AccessDenied();

	@Override
	public AccessDenied alloc() {
		return data;
	}

	@Override
	public void free(AccessDenied data) {
	}

	@Override
	protected void readContent(AccessDenied data, ByteBuffer buffer) {
		// get() yields a signed byte, so only codes -128..127 round-trip.
		data.code = buffer.get();
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	protected void writeContent(AccessDenied data, ByteBuffer buffer) {
		buffer.put((byte) data.code);
	}
}
