/*
 * Reads and writes a Tag's value as a single short; it offers no version number or create method.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.net2.MessageWriter;
import app.tag.Tag;

public class FlagCodec implements MessageWriter<Tag> {
	@Override
	public void readFrom(Tag data, DataReader dr, int version) {
		data.value = dr.readShort();
	}

	@Override
	public void writeTo(Tag data, DataWriter dw) {
		dw.writeShort(data.value);
	}
}
