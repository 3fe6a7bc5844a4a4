/*
 * DataOutputStream-based MessageOutputStream that writes the same short-prefixed array and UTF-8
 * string layout as ByteBufferOutputStream, so DataMessageInputStream can read either;
 * Serializer.serialize uses it over a byte array stream.
 */
package fabrica.ge.data.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DataMessageOutputStream extends DataOutputStream implements MessageOutputStream {

	private final static Charset UTF8 = Charset.forName("UTF-8");

	public DataMessageOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void clear() throws IOException {
		// A stream cannot be rewound, so clear is unsupported and throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeShorts(short[] data) throws IOException {
		writeShort((short) data.length);
		for (short s: data) {
			writeShort(s);
		}
	}

	@Override
	public void writeString(String string) throws IOException {
		if (string == null) {
			writeShort(-1);
		} else if (string.length() == 0) {
			writeShort(0);
		} else {
			byte[] data = string.getBytes(UTF8);
			writeShort((short) data.length);
			write(data);
		}
	}
}
