/*
 * Encodes a Portal as two ints, sourceId then targetId, followed by the offsetX and offsetY
 * floats; readFrom mirrors that order exactly, ignores the version it receives, and getVersion
 * reports 16.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import app.model.Portal;

public class RegionCodec extends Serializer<Portal> {

	@Override
	public int getVersion() {
		return 16;
	}

	@Override
	public Portal create() {
		return new Portal();
	}

	@Override
	public void readFrom(Portal data, DataReader dr, int version) {
		data.sourceId = dr.readInt();
		data.targetId = dr.readInt();
		data.offsetX = dr.readFloat();
		data.offsetY = dr.readFloat();
	}

	@Override
	public void writeTo(Portal data, DataWriter dw) {
		dw.writeInt(data.sourceId);
		dw.writeInt(data.targetId);
		dw.writeFloat(data.offsetX);
		dw.writeFloat(data.offsetY);
	}
}
