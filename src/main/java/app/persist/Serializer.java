package app.persist;

import app.io.BinaryReader;
import app.io.BinaryWriter;
import app.io.DataReader;
import app.io.DataWriter;
import app.net2.MessageWriter;

import java.io.IOException;

/**
 * Util for saving objects as binary data.
 * 
 * Implementations receive the version number read from the file
 * and can branch on it when reading.
 */
public abstract class Serializer<T> implements MessageWriter<T>, Factory<T> {
	
	/**
	 * Called during construction, before subclass fields are set. getVersion must not depend on
	 * them.
	 */
	private int version = getVersion();

	public abstract int getVersion();

	/**
	 * version is the one read from the file, not getVersion().
	 */
	public final void read(T t, BinaryReader f, int version) throws IOException {
		readFrom(t, f, version);
	}

	// api
	
	@Override
	public abstract void readFrom(T t, DataReader f, int version) throws IOException;
	
	@Override
	public abstract void writeTo(T t, DataWriter f) throws IOException;
	
	/**
	 * Writes the item only. PersistentList writes the version header.
	 */
	public final void write(T t, BinaryWriter f) throws IOException {
		this.writeTo(t, f);
	}
	
}
