/*
 * Adapts a libGDX FileHandle to the File interface by forwarding each call unchanged to the
 * wrapped handle, so callers never touch libGDX types.
 */
package com.pridanix.support;

import com.badlogic.gdx.files.FileHandle;
import fabrica.ge.files.File;

import java.io.InputStream;
import java.io.OutputStream;

class GdxFile implements File {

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
    public OutputStream write(boolean append) {
        // When append is false, libGDX's stream overwrites any existing contents instead of adding
        // to them.
        return fileHandle.write(append);
    }
}
