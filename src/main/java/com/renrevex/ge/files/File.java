package com.renrevex.ge.files;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage-neutral file handle; callers close the streams returned by read and write.
 */
public interface File {
	/**
	 * @see java.io.File#exists()
	 */
	boolean exists();

	/**
	 * @see java.io.File#lastModified()
	 */
	long lastModified();

	/**
	 * @see java.io.File#delete()
	 */
	boolean delete();

	/**
	 * Opens the file for reading.
	 */
	InputStream read();

	/**
	 * Opens the file for writing.
	 */
	OutputStream write(boolean append);
}
