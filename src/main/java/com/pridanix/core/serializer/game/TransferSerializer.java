package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Transfer;

import java.nio.ByteBuffer;

/**
 * Fixed-length record of two 16-bit slots and four ints. The read and write order must match field
 * for field.
 */
public class TransferSerializer extends Serializer<Transfer> {
	/**
	 * 4+4+2+4+4+2 = 20 bytes, matching the six puts below.
	 */
	private static final int SIZE = 4 + 4 + 2 + 4 + 4 + 2;

	private final Transfer DATA = new Transfer();

	/**
	 * Every call returns this one object, so two decoded transfers share it.
	 */
	@Override
	public Transfer alloc() {
		return DATA;
	}

	@Override
	public void free(Transfer data) {
	}

	@Override
	protected void readContent(Transfer data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.fromId = buffer.getInt();
		data.fromSlot = buffer.getShort();
		data.itemId = buffer.getInt();
		data.toId = buffer.getInt();
		data.toSlot = buffer.getShort();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	protected void writeContent(Transfer data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.fromId);
		// Slots are cut to 16 bits, so only -32768..32767 round-trip.
		buffer.putShort((short) data.fromSlot);
		buffer.putInt(data.itemId);
		buffer.putInt(data.toId);
		buffer.putShort((short) data.toSlot);
	}
}
