/*
 * Base for per-type codecs that write objects to a byte array or a ByteBuffer and read them back
 * through MessageOutputStream and MessageInputStream. In a ByteBuffer each record starts with a
 * one-byte dataType; a fixed-size type follows it with exactly size() bytes, while a dynamic type,
 * whose size() returns 0, follows it with a short payload length and then the payload. canRead
 * checks that a whole record has arrived before read consumes it.
 */
package fabrica.ge.data;

import fabrica.ge.Ge;
import fabrica.ge.data.io.ByteBufferInputStream;
import fabrica.ge.data.io.ByteBufferOutputStream;
import fabrica.ge.data.io.DataMessageInputStream;
import fabrica.ge.data.io.DataMessageOutputStream;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * IO utilities, writes data into a ByteArrayOutputStream or a ByteBuffer and reads it back
 */
public abstract class Serializer<T> implements DataSource<T> {

	public static final int BUFFER_SIZE = 8192;
	public static final int CURRENT_VERSION = 1;

	public static final int DYNAMIC = 0;

	protected static final int BYTE = 1;
	protected static final int SHORT = 2;
	protected static final int INT = 4;
	protected static final int FLOAT = 4;
	protected static final int LONG = 8;

	public int dataType;

	private int size;

	public int requiredSize;

	private ByteBuffer tmpBuffer;

	{
		// canRead and read use this value cached at construction, while write calls size() again.
		this.size = size();
	}

	protected abstract int size();

	public final boolean canRead(ByteBuffer buffer) {
		int read = buffer.position();
		// A dynamic record needs more than three bytes buffered before its length at offset 1 is
		// read; a payload length of 10 gives requiredSize 10 + 1 + 2 = 13, and a fixed size of 8
		// gives 9.
		if (this.size == 0) {
			if (read <= 3) {
				return false;
			} else {
				requiredSize = buffer.getShort(BYTE) + BYTE + SHORT;
			}
		} else {
			requiredSize = this.size + BYTE;
		}
		return read >= requiredSize;
	}

	public final void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public final byte[] serialize(T data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeContent(data, new DataMessageOutputStream(baos));
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

	public final void write(T data, DataMessageOutputStream stream) throws IOException {
		writeContent(data, stream);
	}

	public final void write(T data, ByteBuffer byteBuffer) {
		byteBuffer.put((byte) dataType);

		int size = size();

		if (size == 0) {
			if (tmpBuffer == null) {
				// The payload is built in a scratch buffer first because its length has to be
				// written before it; the scratch buffer is kept and reused across calls.
				tmpBuffer = ByteBuffer.allocate(byteBuffer.capacity());
			} else {
				tmpBuffer.clear();
			}
			try {
				writeContent(data, new ByteBufferOutputStream(tmpBuffer));
			} catch (IOException e) {
				e.printStackTrace();
			}
			byteBuffer.putShort((short) tmpBuffer.position());
			tmpBuffer.flip();
			byteBuffer.put(tmpBuffer);
		} else {
			int bf = byteBuffer.position();
			try {
				writeContent(data, new ByteBufferOutputStream(byteBuffer));
			} catch (IOException e) {
				e.printStackTrace();
			}
			int bt = byteBuffer.position() - bf;
			// A mismatch means writeContent and size() disagree, which would make canRead and read
			// misjudge record boundaries.
			if (bt != size()) {
				Ge.log.e(data + " size is different from " + size() + "! Check the Serializer: " + getClass());
			}
		}
	}

	protected abstract void writeContent(T data, MessageOutputStream content) throws IOException;

	public final T deserialize(byte[] binary, int version) throws IOException {
		T data = alloc();

		ByteArrayInputStream bais = new ByteArrayInputStream(binary);
		DataMessageInputStream stream = new DataMessageInputStream(bais);
		readContent(data, stream, version);

		return data;
	}

	public final void read(T data, DataMessageInputStream stream, int version) throws IOException {
		readContent(data, stream, version);
	}

	public final void read(T data, ByteBuffer byteBuffer, int version) {
		// Expects the buffer in write mode with the received bytes before its position, as canRead
		// checks; flip switches it to reading from the start.
		byteBuffer.flip();

		// Got datatype
		byteBuffer.get();

		// Bytes to read
		if (this.size == 0) {
			byteBuffer.getShort();
		}

		// Data
		try {
			readContent(data, new ByteBufferInputStream(byteBuffer), version);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// compact moves any bytes after this record to the front and returns the buffer to write
		// mode, ready for more input and the next canRead.
		byteBuffer.compact();
	}

	protected abstract void readContent(T data, MessageInputStream stream, int version) throws IOException;


}
