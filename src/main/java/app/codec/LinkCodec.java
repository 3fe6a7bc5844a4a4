/*
 * Serializes a NetMessage as an int message id followed by two floats, sendX then sendY;
 * getVersion reports 12, but readFrom does not read its version argument.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import app.model.NetMessage;

public class LinkCodec extends Serializer<NetMessage> {

	@Override
	public int getVersion() {
		return 12;
	}

	@Override
	public NetMessage create() {
		return new NetMessage();
	}

	@Override
	public void readFrom(NetMessage data, DataReader dr, int version) {
		data.messageId = dr.readInt();
		data.sendX = dr.readFloat();
		data.sendY = dr.readFloat();
	}

	@Override
	public void writeTo(NetMessage data, DataWriter dw) {
		dw.writeInt(data.messageId);
		dw.writeFloat(data.sendX);
		dw.writeFloat(data.sendY);
	}
}
