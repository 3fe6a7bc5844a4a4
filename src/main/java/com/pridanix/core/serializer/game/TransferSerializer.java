/*
 * Turns a Transfer record into a fixed 20-byte message and back. readContent and writeContent walk
 * the same six fields in the same order: id, source id and slot, amount, then target id and slot.
 * alloc hands out a fresh Transfer to fill, and free does nothing.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Transfer;

import java.io.IOException;

public class TransferSerializer extends Serializer<Transfer> {
	/**
	 * Four 4-byte ints and two 2-byte shorts give 20 bytes.
	 */
	private static final int SIZE = 4 + 4 + 2 + 4 + 4 + 2;

	@Override
	public Transfer alloc() {
		return new Transfer();
	}

	@Override
	public void free(Transfer data) {
	}

	@Override
	protected void readContent(Transfer data, MessageInputStream buffer, int version) throws IOException {
		data.id = buffer.readInt();
		data.fromId = buffer.readInt();
		data.fromSlot = buffer.readShort();
		data.amount = buffer.readInt();
		data.toId = buffer.readInt();
		data.toSlot = buffer.readShort();
	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	protected void writeContent(Transfer data, MessageOutputStream buffer) throws IOException {
		buffer.writeInt(data.id);
		buffer.writeInt(data.fromId);
		// The cast keeps only the low 16 bits, so a slot of 70000 reads back as 4464.
		buffer.writeShort((short) data.fromSlot);
		buffer.writeInt(data.amount);
		buffer.writeInt(data.toId);
		buffer.writeShort((short) data.toSlot);
	}
}
