package com.pridanix.core.serializer.security;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.session.JoinResponse;

import java.io.IOException;

/**
 * Layout: 9 fixed bytes (the code byte and two ints), then the map and message strings.
 */
public class JoinResponseSerializer extends Serializer<JoinResponse> {

	@Override
	public JoinResponse alloc() {
		return new JoinResponse();
	}

	@Override
	public void free(JoinResponse data) {
	}

	@Override
	protected void readContent(JoinResponse data, MessageInputStream buffer, int version) throws IOException {
		data.code = buffer.readByte();
		data.userId = buffer.readInt();
		data.charId = buffer.readInt();
		data.map = buffer.readString();
		data.message = buffer.readString();
	}

	/**
	 * No fixed count, because the strings vary in length.
	 */
	@Override
	public int size() {
		return 0;
	}

	@Override
	protected void writeContent(JoinResponse data, MessageOutputStream buffer) throws IOException {
		buffer.writeByte(data.code);
		buffer.writeInt(data.userId);
		buffer.writeInt(data.charId);
		buffer.writeString(data.map);
		buffer.writeString(data.message);
	}

}
