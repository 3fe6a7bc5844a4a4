/*
 * Registry that maps a dataType ID to its Serializer in a 254-slot array; add stamps the ID on the
 * serializer, and an unregistered ID yields null.
 */
package fabrica.ge.data;

import fabrica.ge.Ge;

public class Serializers {
	private final Serializer<?>[] serializers;

	{
		serializers = new Serializer[254];
	}

	public void add(int dataType, Serializer<?> serializer) {
		serializer.setDataType(dataType);
		serializers[serializer.dataType] = serializer;
	}

	@SuppressWarnings("unchecked")
	public <T extends Serializer> T get(int i) {
		try {
			return (T) serializers[i];
		} catch (ArrayIndexOutOfBoundsException e) {
			Ge.log.e("Unable to get serializer with ID: " + i);
			throw e;
		}
	}
}
