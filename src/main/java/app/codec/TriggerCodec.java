/*
 * Encodes a ChaseCommand as three ints, targetId, timeout and range, written and read in the same
 * order; getVersion reports 16 and the version argument is unused.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import app.model.ChaseCommand;

public class TriggerCodec extends Serializer<ChaseCommand> {

	@Override
	public int getVersion() {
		return 16;
	}

	@Override
	public ChaseCommand create() {
		return new ChaseCommand();
	}

	@Override
	public void readFrom(ChaseCommand data, DataReader dr, int version) {
		data.targetId = dr.readInt();
		data.timeout = dr.readInt();
		data.range = dr.readInt();
	}

	@Override
	public void writeTo(ChaseCommand data, DataWriter dw) {
		dw.writeInt(data.targetId);
		dw.writeInt(data.timeout);
		dw.writeInt(data.range);
	}
}
