/*
 * Stores data in one file under the app's private files directory. Missing parent directories are
 * created before writing, and a failed open is turned into an IllegalStateException.
 */
package app.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import store.StorageBackend;

/**
 * File-backed {@link StorageBackend}; the file path is rooted at
 *   {@code context.getFilesDir()}.
 */
public class FileBackedStore implements StorageBackend
{
    File file;

    public FileBackedStore(final Context context,final String path) {
        this.file = new File(context.getFilesDir(), path);
    }

    @Override
    public boolean exists() {
        return this.file.exists();
    }

    @Override
    public OutputStream openOutput(final boolean append) {
        try {
            // FileOutputStream does not create directories, so missing parents are made first. The
            // mkdirs result is ignored, and any remaining failure surfaces as the
            // FileNotFoundException below.
            if(!this.file.getParentFile().exists()) {
                this.file.getParentFile().mkdirs();
            }
            // Passing true for append adds to the end of the file, and false truncates it.
            return new FileOutputStream(this.file, append);
        }
        catch (FileNotFoundException e) {
            throw new IllegalStateException("Unable to open file to write: "+this.file, e);
        }
    }

    @Override
    public boolean delete() {
        return this.file.delete();
    }

    @Override
    public InputStream read() {
        try {
            // A missing file raises IllegalStateException rather than returning null; exists()
            // lets a caller test first.
            return new FileInputStream(this.file);
        }
        catch (FileNotFoundException e) {
            throw new IllegalStateException("Unable to open file to read: "+this.file, e);
        }
    }

    @Override
    public String getPath() { return this.file.getAbsolutePath(); }

    @Override
    public String toString() { return this.file.getAbsolutePath(); }
}
