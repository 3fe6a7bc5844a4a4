/*
 * Reads the length-prefixed short arrays and strings that both MessageOutputStream implementations
 * write, on top of DataInputStream's big-endian primitives.
 */
package fabrica.ge.data.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class DataMessageInputStream extends DataInputStream implements MessageInputStream {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public DataMessageInputStream(InputStream in) {
		super(in);
	}

	@Override
	public short[] readShorts() throws IOException {
		short len = readShort();
		if (len < 0) {
			throw new IOException("Invalid array length: " + len);
		}
		short[] shorts = new short[len];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = readShort();
		}
		return shorts;
	}

	@Override
	public String readString() throws IOException {
		short len = readShort();
		// A length of -1 means null and 0 the empty string; any other negative length is rejected,
		// and readFully throws EOFException if fewer than len bytes remain.
		if (len == -1) {
			return null;
		} else if (len == 0) {
			return "";
		} else if (len < 0) {
			throw new IOException("Invalid string length: " + len);
		} else {
			byte[] bytes = new byte[len];
			readFully(bytes);
			return new String(bytes, UTF8);
		}
	}
}
