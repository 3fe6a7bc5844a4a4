package com.pridanix.serializer.security;

import fabrica.ge.data.Serializer;
import com.pridanix.api.session.Pause;

import java.nio.ByteBuffer;

/**
 * The instance is static, so every PauseSerializer hands out the same object.
 */
public class PauseSerializer extends Serializer<Pause> {
	private static final Pause DATA = new Pause();

	@Override
	public Pause alloc() {
		return DATA;
	}

	@Override
	public void free(Pause data) {
	}

	@Override
	protected void readContent(Pause data, ByteBuffer buffer) {
		// Anything other than 1 reads as not paused.
		data.paused = buffer.get() == 1;
	}

	@Override
	protected int size() {
		return 1;
	}

	@Override
	protected void writeContent(Pause data, ByteBuffer buffer) {
		buffer.put(data.paused ? (byte) 1 : (byte) 0);
	}
}
