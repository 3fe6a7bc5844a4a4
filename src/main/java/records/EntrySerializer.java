/*
 * Writes and reads an Entry as version byte, timestamp, delta, x, y and name, in that fixed order.
 * readFrom ignores the passed version, so both methods must change together.
 */
package records;

import java.io.IOException;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;

/**
 * Simple serializer for entries.
 *
 * Note: mind your versions. This thing has no dynamic fields.
 */
public class EntrySerializer extends Serializer<Entry> {

	@Override public int getVersion() { return 0; }

	@Override public Entry create() { return new Entry(); }

	@Override public void readFrom(Entry e, DataReader in, int ver) throws IOException {
		// The byte read here overwrites the default version 1 set by Entry.
		e.version = in.readByte();
		e.timestamp = in.readLong();
		e.delta = in.readFloat();
		e.x = in.readFloat();
		e.y = in.readFloat();
		e.name = in.readString();
	}

	@Override public void writeTo(Entry e, DataWriter out) throws IOException {
		out.writeByte(e.version);
		out.writeLong(e.timestamp);
		out.writeFloat(e.delta);
		out.writeFloat(e.x);
		out.writeFloat(e.y);
		out.writeString(e.name);
	}

}
