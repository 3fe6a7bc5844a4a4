package com.pridanix.core.serializer.security;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.session.JoinRequest;

import java.io.IOException;

/**
 * Variable-length record: the token string.
 */
public class JoinRequestSerializer extends Serializer<JoinRequest> {

	@Override
	public JoinRequest alloc() {
		return new JoinRequest();
	}

	@Override
	public void free(JoinRequest data) {
	}

	@Override
	protected void readContent(JoinRequest data, MessageInputStream buffer, int version) throws IOException {
		data.token = buffer.readString();
	}

	/**
	 * The string makes the length vary, so no fixed byte count is given.
	 */
	@Override
	public int size() {
		return 0;
	}

	@Override
	protected void writeContent(JoinRequest data, MessageOutputStream buffer) throws IOException {
		buffer.writeString(data.token);
	}

}
