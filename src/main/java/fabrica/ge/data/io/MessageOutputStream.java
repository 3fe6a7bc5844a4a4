/*
 * Write side of the message format shared by the ByteBuffer and DataOutputStream implementations;
 * Serializer.writeContent writes through it, so one codec works with either target. Arrays and
 * strings carry a short length prefix.
 */
package fabrica.ge.data.io;

import java.io.IOException;

public interface MessageOutputStream {
	public void clear() throws IOException;
	public void close() throws IOException;
	public void flush() throws IOException;

	public void write(byte[] buffer) throws IOException;
	public void writeByte(int b) throws IOException;
	public void writeShort(int v) throws IOException;
	public void writeInt(int v) throws IOException;
	public void writeFloat(float v) throws IOException;
	public void writeLong(long l) throws IOException;
	public void writeBoolean(boolean b) throws IOException;
	public void writeShorts(short[] data) throws IOException;
	public void writeString(String string) throws IOException;
}
