/*
 * Encodes the paused flag of a Pause as one byte, 1 for true and 0 for false, and decodes it by
 * comparing the byte against 1.
 */
package com.pridanix.core.serializer.security;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.session.Pause;

import java.io.IOException;

public class PauseSerializer extends Serializer<Pause> {

	@Override
	public Pause alloc() {
		return new Pause();
	}

	@Override
	public void free(Pause data) {
	}

	@Override
	protected void readContent(Pause data, MessageInputStream buffer, int version) throws IOException {
		// Anything other than 1 reads as not paused.
		data.paused = buffer.readByte() == 1;
	}

	@Override
	protected int size() {
		return 1;
	}

	@Override
	protected void writeContent(Pause data, MessageOutputStream buffer) throws IOException {
		// Writing only 0 or 1 keeps every byte this class emits readable by the equality test in
		// readContent.
		buffer.writeByte(data.paused ? (byte) 1 : (byte) 0);
	}
}
