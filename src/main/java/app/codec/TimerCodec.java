/*
 * Encodes a Flag as an int flagId, a byte value and a short index, read back in that order;
 * getVersion reports 7 and readFrom ignores its version argument.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import app.model.Flag;

public class TimerCodec extends Serializer<Flag> {

	@Override
	public int getVersion() {
		return 7;
	}

	@Override
	public Flag create() {
		return new Flag();
	}

	@Override
	public void readFrom(Flag data, DataReader dr, int version) {
		data.flagId = dr.readInt();
		data.value = dr.readByte();
		data.index = dr.readShort();
	}

	@Override
	public void writeTo(Flag data, DataWriter dw) {
		dw.writeInt(data.flagId);
		dw.writeByte(data.value);
		dw.writeShort(data.index);
	}
}
