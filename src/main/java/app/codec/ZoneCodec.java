/*
 * Encodes a Spring as fromId and toId ints followed by a strength byte, with readFrom mirroring
 * writeTo; getVersion reports 9 and version is ignored.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import app.model.Spring;

public class ZoneCodec extends Serializer<Spring> {

	@Override
	public int getVersion() {
		return 9;
	}

	@Override
	public Spring create() {
		return new Spring();
	}

	@Override
	public void readFrom(Spring data, DataReader dr, int version) {
		data.fromId = dr.readInt();
		data.toId = dr.readInt();
		data.strength = dr.readByte();
	}

	@Override
	public void writeTo(Spring data, DataWriter dw) {
		dw.writeInt(data.fromId);
		dw.writeInt(data.toId);
		dw.writeByte(data.strength);
	}
}
