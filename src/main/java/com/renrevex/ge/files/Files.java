package com.renrevex.ge.files;

/**
 * Factory for file handles, split between packaged files and the file system.
 */
public interface Files {
	/**
	 * Retrieves a file stored internally in the Jar/Apk.
	 */
	File internal(String path);

	/**
	 * Retrieves a file stored on the file system.
	 */
	File external(String path);
}
