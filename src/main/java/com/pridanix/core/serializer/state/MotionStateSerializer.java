package com.pridanix.core.serializer.state;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.pathfind.Step;

import java.io.IOException;

/**
 * Layout: id, dna id, speed, a one-byte step count, then 10 bytes per step (x, y, dna id). Three
 * steps take 11 + 30 = 41 bytes.
 */
public class MotionStateSerializer extends Serializer<MotionState> {
	private final Step stepInstance = new Step();

	@Override
	public MotionState alloc() {
		return new MotionState();
	}

	@Override
	public void free(MotionState instance) {
	}

	@Override
	public void readContent(MotionState instance, MessageInputStream buffer, int version) throws IOException {
		instance.id = buffer.readInt();
		instance.dnaId = buffer.readShort();
		instance.speed = buffer.readFloat();

		// readByte() is signed, so only counts 0..127 survive the round trip. A larger count reads back
		// negative and adds no steps.
		byte count = buffer.readByte();
		// Cleared first, so this read's steps replace any left from the previous one.
		instance.count = 0;

		for (int i = 0; i < count; i++) {
			stepInstance.x = buffer.readFloat();
			stepInstance.y = buffer.readFloat();
			stepInstance.dna = DnaMap.get(buffer.readShort());

			// add receives the same Step object on every iteration, refilled with new values.
			instance.add(stepInstance);
		}
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public void writeContent(MotionState instance, MessageOutputStream buffer) throws IOException {
		buffer.writeInt(instance.id);
		buffer.writeShort((short) instance.dnaId);
		buffer.writeFloat(instance.speed);
		buffer.writeByte((byte) instance.count);

		for (int i = 0; i < instance.count; i++) {
			Step step = instance.steps[i];
			buffer.writeFloat(step.x);
			buffer.writeFloat(step.y);
			buffer.writeShort((short) step.dna.id);
		}
	}
}
