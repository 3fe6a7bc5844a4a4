/*
 * Encodes a Marker as markerId, two offset floats, an int duration and two bytes, kindCode then
 * colorIndex.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import app.model.Marker;

public class SpawnCodec extends Serializer<Marker> {

	@Override
	public int getVersion() {
		return 18;
	}

	@Override
	public Marker create() {
		return new Marker();
	}

	@Override
	public void readFrom(Marker data, DataReader dr, int version) {
		data.markerId = dr.readInt();
		data.offsetX = dr.readFloat();
		data.offsetY = dr.readFloat();
		data.duration = dr.readInt();
		data.kindCode = dr.readByte();
		data.colorIndex = dr.readByte();
	}

	@Override
	public void writeTo(Marker data, DataWriter dw) {
		dw.writeInt(data.markerId);
		dw.writeFloat(data.offsetX);
		dw.writeFloat(data.offsetY);
		dw.writeInt(data.duration);
		dw.writeByte(data.kindCode);
		dw.writeByte(data.colorIndex);
	}
}
