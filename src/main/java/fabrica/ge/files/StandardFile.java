/*
 * Wraps a java.io.File. delete, exists and lastModified go straight to it, while read and write
 * open a new stream on every call, which the caller must close.
 */
package fabrica.ge.files;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File on the local file system.
 */
public class StandardFile implements File {
	/**
	 * Package-private, so classes in fabrica.ge.files can reach the wrapped file directly.
	 */
	java.io.File file;

	public StandardFile(java.io.File file) {
		this.file = file;
	}

	@Override
	public boolean delete() {
		// Returns false when nothing was deleted.
		return file.delete();
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long lastModified() {
		// Returns 0 when the file is missing, as java.io.File does.
		return file.lastModified();
	}

	/**
	 * Returns null when the file cannot be opened; the exception is only printed, so callers
	 * must check for null.
	 */
	@Override
	public InputStream read() {
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return fis;
	}

	@Override
	public String toString() {
		return file.toString();
	}

	/**
	 * Returns null when the file cannot be opened for writing, as read does; append selects
	 * appending over truncating.
	 */
	@Override
	public OutputStream write(boolean append) {
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return fos;
	}

}
