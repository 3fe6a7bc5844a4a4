/*
 * Ties Dna data to the internal file dna.dat, with a DnaSerializer doing the conversion.
 */
package com.pridanix.dao;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.serializer.game.DnaSerializer;

public class DnaDao extends Dao<Dna> {

	public DnaDao(String baseDir) {
		super(
			Ge.files.internal(baseDir + "dna.dat"),
			new DnaSerializer()
		);
	}

}
