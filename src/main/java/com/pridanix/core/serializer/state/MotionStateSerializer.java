package com.pridanix.serializer.state;

import fabrica.ge.data.Serializer;
import com.pridanix.DnaMap;
import com.pridanix.api.state.MotionState;
import com.pridanix.pathfind.Step;

import java.nio.ByteBuffer;

/**
 * Layout: id, speed, a one-byte step count, then 10 bytes per step (x, y, dna id). Three steps
 * take 9 + 30 = 39 bytes.
 */
public class MotionStateSerializer extends Serializer<MotionState> {
	private final MotionState instance = new MotionState();
	private final Step stepInstance = new Step();

	@Override
	public MotionState alloc() {
		return instance;
	}

	@Override
	public void free(MotionState instance) {
	}

	@Override
	public void readContent(MotionState instance, ByteBuffer buffer) {
		instance.id = buffer.getInt();
		instance.speed = buffer.getFloat();

		// get() is signed, so only counts 0..127 survive the round trip. A larger count reads back
		// negative and adds no steps.
		byte count = buffer.get();
		// Cleared first, so this read's steps replace any left from the previous one.
		instance.count = 0;

		for (int i = 0; i < count; i++) {
			stepInstance.x = buffer.getFloat();
			stepInstance.y = buffer.getFloat();
			stepInstance.dna = DnaMap.get(buffer.getShort());

			// add receives the same Step object on every iteration, refilled with new values.
			instance.add(stepInstance);
		}
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public void writeContent(MotionState instance, ByteBuffer buffer) {
		buffer.putInt(instance.id);
		buffer.putFloat(instance.speed);
		buffer.put((byte) instance.count);

		for (int i = 0; i < instance.count; i++) {
			Step step = instance.steps[i];
			buffer.putFloat(step.x);
			buffer.putFloat(step.y);
			buffer.putShort((short) step.dna.id);
		}
	}
}
