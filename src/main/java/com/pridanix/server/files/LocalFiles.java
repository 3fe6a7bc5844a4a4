/*
 * Maps the engine's file API onto java.io. External paths are used as given, and relative internal
 * paths are joined to "./". Both kinds come back wrapped in StandardFile.
 */
package com.pridanix.server.files;

import fabrica.ge.files.File;
import fabrica.ge.files.Files;
import fabrica.ge.files.StandardFile;

public class LocalFiles implements Files {

	@Override
	public File external(String path) {
		// No base directory is added, so a relative external path also resolves against the
		// working directory.
		return new StandardFile(new java.io.File(path));
	}

	@Override
	public File internal(String path) {
		// Relative internal paths are resolved against the current working directory.
		java.io.File file = new java.io.File(path);
		return new StandardFile(file.isAbsolute() ? file : new java.io.File("./", path));
	}

}
