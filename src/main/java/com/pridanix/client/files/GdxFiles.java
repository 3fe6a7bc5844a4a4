/*
 * Adapts libGDX file handles to the engine's Files and File interfaces. external and internal wrap
 * the handle from Gdx.files in a GdxFile, and each GdxFile method forwards to that handle.
 */
package com.pridanix.client.files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import fabrica.ge.files.File;
import fabrica.ge.files.Files;

import java.io.InputStream;
import java.io.OutputStream;

public class GdxFiles implements Files {

	/**
	 * Keeps one FileHandle for its whole life. toString gives only the handle's name, not its
	 * path.
	 */
	class GdxFile implements File{
		private FileHandle fileHandle;

		public GdxFile(FileHandle fileHandle) {
			this.fileHandle = fileHandle;
		}

		@Override
		public boolean delete() {
			return fileHandle.delete();
		}

		@Override
		public boolean exists() {
			return fileHandle.exists();
		}

		@Override
		public long lastModified() {
			return fileHandle.lastModified();
		}

		@Override
		public InputStream read() {
			return fileHandle.read();
		}

		@Override
		public String toString() {
			return fileHandle.name();
		}

		@Override
		public OutputStream write(boolean append) {
			return fileHandle.write(append);
		}
		
	}

	@Override
	public File external(String path) {
		return new GdxFile(Gdx.files.external(path));
	}

	@Override
	public File internal(String path) {
		return new GdxFile(Gdx.files.internal(path));
	}
}
