package com.renrevex.ge.data;

import com.renrevex.ge.Ge;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/** Abstract class for classes that supply read/write methods for their data. */
public abstract class Serializer<T> implements DataSource<T> {
	public static final int DYNAMIC = 0;
	/**
	 * Ends every string, so string content must not contain a zero byte.
	 */
	static final byte STRING_DELIMITER = 0;
	/**
	 * Byte widths of the wire types. FLOAT shares INT's 4 bytes.
	 */
	protected static final int BYTE = 1;
	protected static final int SHORT = 2;
	protected static final int INT = 4;
	protected static final int FLOAT = 4;
	protected static final int LONG = 8;
	public static final int BUFFER_SIZE = 4096;
	static Charset charset = Charset.forName("UTF-8");
	private final ByteBuffer tmpBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	public int dataType;
	/** If the value of size() is 0, the serializer will dynamically allocate the size. */
	private int size;
	public int requiredSize;

	public Serializer () {
		// size() runs during construction, before subclass fields are set, so it must return a
		// constant.
		size = size();
	}

	public final boolean canRead (ByteBuffer bb) {
		// bb is in write mode, and its position counts the bytes received so far.
		int totalBytesReceived = bb.position();
		if (size == DYNAMIC) {
			//Check first if we have received the header, used to determine the message size.
			if (totalBytesReceived <= 3) {
				return false;
			}
			//Read the required size from the header.
			requiredSize = bb.getShort(1) + 3;
		} else {
			// Fixed content plus the type byte: size 8 requires 9.
			requiredSize = size + 1;
		}
		return totalBytesReceived >= requiredSize;
	}

	/** Read the next dataType object.
	 * Make sure to check canRead() first! It expects the correct amount of bytes to be available.*/
	public final void read (T t, ByteBuffer bb) {
		((Buffer)bb).flip();
		bb.get(); //Expects datatype byte has been handled.
		if (size == DYNAMIC) {
			bb.getShort(); //Skip header.
		}
		readContent(t, bb);
		// Keeps any bytes of the following message and returns bb to write mode.
		bb.compact();
	}

	protected abstract void readContent (T t, ByteBuffer in);

	private static int readLength (ByteBuffer in, int elementSize) {
		// The count is a signed short. It is rejected if negative or if the data cannot fit it: 3
		// ints need 12 remaining bytes.
		int length = in.getShort();
		if (length < 0 || length > in.remaining() / elementSize) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	protected int[] readInts (ByteBuffer in) {
		int[] ints = new int[readLength(in, INT)];
		for (int i=0; i<ints.length; i++) {
			ints[i] = in.getInt();
		}
		return ints;
	}

	protected short[] readShorts (ByteBuffer in) {
		short[] shorts = new short[readLength(in, SHORT)];
		for (int i=0; i<shorts.length; i++) {
			shorts[i] = in.getShort();
		}
		return shorts;
	}

	/** Reads a String of limited size.
	 * @return The limited String or null if empty. */
	protected final String readUTF (ByteBuffer in) {
		// At most 4096 bytes are kept. A longer string is still consumed up to its delimiter but
		// is cut short.
		ByteBuffer tmp = ByteBuffer.allocate(BUFFER_SIZE);

		int remaining = in.limit() - in.position();
		for (int i=0; i<remaining; i++) {
			byte imp = in.get();
			if (imp == STRING_DELIMITER) {
				break;
			}
			if (tmp.hasRemaining()) {
				tmp.put(imp);
			}
		}
		// Null and "" are both written as a bare delimiter, so both read back as null.
		if (tmp.position() == 0) {
			return null;
		} else {
			((Buffer)tmp).flip();
			return charset.decode(tmp).toString();
		}
	}

	public final void setDataType (int id) {
		dataType = id;
	}

	/**
	 * @return The object's size in bytes or 0 if dynamic.*/
	protected abstract int size();

	public final void write (T t, ByteBuffer out) {
		// Only the low 8 bits of dataType are written.
		out.put((byte)dataType);

		// Content is staged in tmpBuffer to learn its length first, so dynamic content must fit in
		// 4096 bytes.
		if (size() == DYNAMIC) {
			((Buffer)tmpBuffer).clear();
			writeContent(t, tmpBuffer);
			out.putShort((short)tmpBuffer.position());
			((Buffer)tmpBuffer).flip();
			out.put(tmpBuffer);
		} else {
			int before = out.position();
			writeContent(t, out);
			int actual = out.position() - before;
			// A size mismatch is only logged. The bytes already written stay in out.
			if (actual != size()) {
				Ge.log.e(t + " size is different from " + size() + "! Check the Serializer: " + getClass());
			}
		}
	}

	protected abstract void writeContent (T object, ByteBuffer out);

	protected void writeInts (int[] ints, ByteBuffer out) {
		// The length goes out as a short, and readLength rejects values that read back negative,
		// so arrays above 32767 elements cannot be read.
		out.putShort((short)ints.length);
		for (int i : ints) {
			out.putInt(i);
		}
	}

	protected void writeShorts (short[] shorts, ByteBuffer out) {
		out.putShort((short)shorts.length);
		for (short s : shorts) {
			out.putShort(s);
		}
	}

	/** Writes the string, if any, followed by a delimiter byte. */
	protected final void writeUTF (ByteBuffer out, String input) {
		if (input != null) {
			out.put(charset.encode(input));
		}
		out.put(STRING_DELIMITER);
	}
}
