/*
 * Holds serializers in a 254-slot array indexed by numeric id; add stamps the id onto the
 * serializer, and get casts the slot to the caller's type.
 */
package com.renrevex.ge.data;

import com.renrevex.ge.Ge;

/** Simple holder class for serializers. */
public class Serializers {
	private final Serializer<?>[] serializers = new Serializer[254];

	public void add (int id, Serializer<?> serializer) {
		serializer.setDataType(id);
		serializers[serializer.dataType] = serializer;
	}

	@SuppressWarnings("unchecked")
	public <T extends Serializer> T get (int id) {
		try {
			return (T)serializers[id];
		} catch (ArrayIndexOutOfBoundsException e) {
			Ge.log.e("Unable to get serializer with ID: " + id);
			throw e;
		}
	}
}
