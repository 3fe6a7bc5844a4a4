/*
 * Encodes a Score as an int id and seven shorts, followed by a CharState whose encoding is
 * delegated to a BodyCodec held in a field. readFrom passes its own version argument straight
 * through to that codec.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.model.Score;
import app.persist.Serializer;
import app.serial.BodyCodec;
import app.state.CharState;
import java.io.IOException;

public class ShapeCodec extends Serializer<Score> {

	private final BodyCodec extraCodec = new BodyCodec();

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public Score create() {
		return new Score();
	}

	@Override
	public void readFrom(Score data, DataReader dr, int version) throws IOException {
		data.id = dr.readInt();
		data.points = dr.readShort();
		data.hits = dr.readShort();
		data.misses = dr.readShort();
		data.streak = dr.readShort();
		data.bonus = dr.readShort();
		data.combo = dr.readShort();
		data.multiplier = dr.readShort();
		// state is always replaced by a new CharState before the nested codec fills it, so any
		// previous state object is dropped.
		data.state = new CharState();
		extraCodec.readFrom(data.state, dr, version);
	}

	@Override
	public void writeTo(Score data, DataWriter dw) throws IOException {
		dw.writeInt(data.id);
		dw.writeShort(data.points);
		dw.writeShort(data.hits);
		dw.writeShort(data.misses);
		dw.writeShort(data.streak);
		dw.writeShort(data.bonus);
		dw.writeShort(data.combo);
		dw.writeShort(data.multiplier);
		extraCodec.writeTo(data.state, dw);
	}
}
