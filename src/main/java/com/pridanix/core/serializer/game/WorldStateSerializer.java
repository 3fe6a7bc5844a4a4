/*
 * Converts a WorldState to and from a fixed 18-byte record: total time as a long, then time and
 * level as shorts, the wave flag, the wave progress float and the difficulty byte. readContent
 * must take the fields in exactly the order writeContent puts them, or every later field is
 * misread.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.world.WorldState;

import java.io.IOException;

public class WorldStateSerializer extends Serializer<WorldState> {
	/**
	 * 8+2+2+1+4+1 = 18 bytes: a long, two shorts, a flag, a float and a byte.
	 */
	static final int SIZE = 8 + 2 + 2 + 1 + 4 + 1;

	public WorldStateSerializer() {
	}

	@Override
	public WorldState alloc() {
		return new WorldState();
	}

	@Override
	public void free(WorldState data) {
	}

	@Override
	protected void readContent(WorldState data, MessageInputStream buffer, int version) throws IOException {
		data.totalTime = buffer.readLong();
		data.time = buffer.readShort();
		data.level = buffer.readShort();
		data.wave = buffer.readBoolean();
		data.waveState = buffer.readFloat();
		data.difficulty = buffer.readByte();
	}

	@Override
	protected int size() {
		return SIZE;
	}

	@Override
	protected void writeContent(WorldState data, MessageOutputStream buffer) throws IOException {
		// totalTime keeps its full 8 bytes, unlike time and level below.
		buffer.writeLong(data.totalTime);
		// time and level keep only their low 16 bits.
		buffer.writeShort((short) data.time);
		buffer.writeShort((short) data.level);
		buffer.writeBoolean(data.wave);
		buffer.writeFloat(data.waveState);
		// difficulty is the final single byte, the last of the 18 counted in SIZE.
		buffer.writeByte(data.difficulty);
	}
}
