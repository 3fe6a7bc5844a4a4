package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.world.WorldState;

import java.nio.ByteBuffer;

/**
 * Unlike the other serializers here, alloc gives a fresh object per call.
 */
public class WorldStateSerializer extends Serializer<WorldState> {
	/**
	 * 8+2+2+2+4+1 = 19 bytes: a long, three shorts, a float and a byte.
	 */
	static final int SIZE = 8 + 2 + 2 + 2 + 4 + 1;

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
	protected void readContent(WorldState data, ByteBuffer buffer) {
		data.totalTime = buffer.getLong();
		data.time = buffer.getShort();
		data.wave = buffer.getShort();
		data.waveCount = buffer.getShort();
		data.waveState = buffer.getFloat();
		data.difficulty = buffer.get();
	}

	@Override
	protected int size() {
		return SIZE;
	}

	@Override
	protected void writeContent(WorldState data, ByteBuffer buffer) {
		buffer.putLong(data.totalTime);
		// time, wave and waveCount keep only their low 16 bits, and difficulty only 8.
		buffer.putShort((short) data.time);
		buffer.putShort((short) data.wave);
		buffer.putShort((short) data.waveCount);
		buffer.putFloat(data.waveState);
		buffer.put((byte) data.difficulty);
	}
}
