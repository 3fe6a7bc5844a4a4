/*
 * Encodes an ObjectiveEvent as eventId and trigger ints followed by a single kind byte, read back
 * in the order written; getVersion reports 9 and the version argument goes unused.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import app.model.ObjectiveEvent;

public class PortalCodec extends Serializer<ObjectiveEvent> {

	@Override
	public int getVersion() {
		return 9;
	}

	@Override
	public ObjectiveEvent create() {
		return new ObjectiveEvent();
	}

	@Override
	public void readFrom(ObjectiveEvent data, DataReader dr, int version) {
		data.eventId = dr.readInt();
		data.trigger = dr.readInt();
		data.kind = dr.readByte();
	}

	@Override
	public void writeTo(ObjectiveEvent data, DataWriter dw) {
		dw.writeInt(data.eventId);
		dw.writeInt(data.trigger);
		dw.writeByte(data.kind);
	}
}
