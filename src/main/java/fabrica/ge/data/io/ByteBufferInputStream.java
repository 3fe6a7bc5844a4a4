/*
 * Every read takes bytes at the buffer's position, advances it, and uses the buffer's byte order.
 * Reading past the limit throws BufferUnderflowException, not IOException. Strings and short
 * arrays carry a signed short length prefix.
 */
package fabrica.ge.data.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads at the position of a caller-owned ByteBuffer, the mirror of ByteBufferOutputStream.
 */
public class ByteBufferInputStream implements MessageInputStream {

	private final static Charset UTF8 = Charset.forName("UTF-8");

	private final ByteBuffer buffer;

	public ByteBufferInputStream(ByteBuffer data) {
		this.buffer = data;
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public void readFully(byte[] data) throws IOException {
		buffer.get(data);
	}

	@Override
	public byte readByte() throws IOException {
		return buffer.get();
	}

	@Override
	public short readShort() throws IOException {
		return buffer.getShort();
	}

	@Override
	public int readInt() throws IOException {
		return buffer.getInt();
	}

	@Override
	public float readFloat() throws IOException {
		return buffer.getFloat();
	}

	@Override
	public long readLong() throws IOException {
		return buffer.getLong();
	}

	@Override
	public boolean readBoolean() throws IOException {
		// Any non-zero byte reads as true.
		return buffer.get() != 0;
	}

	@Override
	public short[] readShorts() throws IOException {
		// The prefix is a signed short, so an array holds at most 32767 entries; a negative prefix
		// throws NegativeArraySizeException.
		short[] data = new short[buffer.getShort()];
		for (int i = 0; i < data.length; i++) {
			data[i] = buffer.getShort();
		}
		return data;
	}

	@Override
	public String readString() throws IOException {
		// A prefix of -1 means null and 0 means the empty string; any other value counts UTF-8
		// bytes, not characters, so "é" has prefix 2.
		short len = buffer.getShort();
		if (len == -1) {
			return null;
		} else if (len == 0) {
			return "";
		}
		// A length below -1 throws NegativeArraySizeException.
		byte[] data = new byte[len];
		buffer.get(data);
		return new String(data, UTF8);
	}
}
