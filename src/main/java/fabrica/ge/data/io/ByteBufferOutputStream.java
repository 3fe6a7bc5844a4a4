/*
 * Implements MessageOutputStream by writing straight into a caller-supplied ByteBuffer at its
 * current position, so the position afterwards marks the bytes written, which Serializer uses to
 * size records. A full buffer makes put throw BufferOverflowException.
 */
package fabrica.ge.data.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ByteBufferOutputStream implements MessageOutputStream {

	private final static Charset UTF8 = Charset.forName("UTF-8");

	private final ByteBuffer buffer;

	public ByteBufferOutputStream(ByteBuffer data) {
		this.buffer = data;
	}

	@Override
	public void clear() throws IOException {
		buffer.clear();
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public void flush() throws IOException {
		// Flips the buffer into read mode rather than pushing data anywhere.
		buffer.flip();
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	@Override
	public void write(byte[] data) throws IOException {
		buffer.put(data);
	}

	@Override
	public void writeBoolean(boolean b) throws IOException {
		buffer.put((byte) (b ? 1 : 0));
	}

	@Override
	public void writeByte(int b) throws IOException {
		buffer.put((byte) b);
	}

	@Override
	public void writeFloat(float v) throws IOException {
		buffer.putFloat(v);
	}

	@Override
	public void writeInt(int v) throws IOException {
		buffer.putInt(v);
	}

	@Override
	public void writeLong(long l) throws IOException {
		buffer.putLong(l);
	}

	@Override
	public void writeShort(int v) throws IOException {
		buffer.putShort((short) v);
	}

	@Override
	public void writeShorts(short[] data) throws IOException {
		// Writes the length as a short, then each element, matching
		// DataMessageInputStream.readShorts.
		buffer.putShort((short) data.length);
		for (short s: data) {
			buffer.putShort(s);
		}
	}

	@Override
	public void writeString(String string) throws IOException {
		// The length is the UTF-8 byte count, not the char count: "é" writes 2 and then two bytes,
		// while -1 marks null and 0 an empty string.
		if (string == null) {
			buffer.putShort((short) -1);
		} else if (string.length() == 0) {
			buffer.putShort((short) 0);
		} else {
			byte[] data = string.getBytes(UTF8);
			buffer.putShort((short) data.length);
			buffer.put(data);
		}
	}
}
