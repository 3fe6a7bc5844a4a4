/*
 * Serializes a Dna as one int holding its species; getVersion reports 4, and readFrom ignores the
 * version it is given.
 */
package app.codec;

import app.io.DataReader;
import app.io.DataWriter;
import app.persist.Serializer;
import genetics.Dna;

public class CounterCodec extends Serializer<Dna> {

	@Override
	public int getVersion() {
		return 4;
	}

	@Override
	public Dna create() {
		return new Dna();
	}

	@Override
	public void readFrom(Dna data, DataReader dr, int version) {
		data.species = dr.readInt();
	}

	@Override
	public void writeTo(Dna data, DataWriter dw) {
		dw.writeInt(data.species);
	}
}
