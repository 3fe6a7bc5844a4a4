/*
 * Encodes a ScoreList as key, limit and title, followed by a short-counted array of Score entries,
 * each handled by one shared ShapeCodec.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.model.Score;
import app.model.ScoreList;
import app.persist.Serializer;
import java.io.IOException;

public class ShapeListCodec extends Serializer<ScoreList> {

	private final ShapeCodec shapeCodec = new ShapeCodec();

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public ScoreList create() {
		return new ScoreList();
	}

	@Override
	public void readFrom(ScoreList data, DataReader dr, int version) throws IOException {
		data.key = dr.readInt();
		data.limit = dr.readShort();
		data.title = dr.readString();
		// The count is read as a signed short, so writeTo's int length must stay within 0..32767;
		// a zero count gives an empty array.
		data.entries = new Score[dr.readShort()];
		for (int i = 0; i < data.entries.length; ++i) {
			data.entries[i] = shapeCodec.create();
			// Every entry is read with this list's version.
			shapeCodec.readFrom(data.entries[i], dr, version);
		}
	}

	@Override
	public void writeTo(ScoreList data, DataWriter dw) throws IOException {
		dw.writeInt(data.key);
		dw.writeShort(data.limit);
		dw.writeString(data.title);
		dw.writeShort(data.entries.length);
		for (Score entry : data.entries) shapeCodec.writeTo(entry, dw);
	}
}
