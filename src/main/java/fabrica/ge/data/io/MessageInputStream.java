/*
 * Each Serializer's readContent reads its fields through these calls in the exact order its
 * writeContent wrote them. ByteBufferInputStream implements this interface over a ByteBuffer.
 */
package fabrica.ge.data.io;

import java.io.IOException;

/**
 * Read source for Serializer content, the mirror of MessageOutputStream.
 */
public interface MessageInputStream {
	public void close() throws IOException;

	public void readFully(byte[] buffer) throws IOException;
	public byte readByte() throws IOException;
	public short readShort() throws IOException;
	public int readInt() throws IOException;
	public float readFloat() throws IOException;
	public long readLong() throws IOException;
	public boolean readBoolean() throws IOException;
	public short[] readShorts() throws IOException;
	public String readString() throws IOException;
}
