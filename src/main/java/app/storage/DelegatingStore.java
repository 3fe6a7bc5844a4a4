/*
 * Adapts a resolved FileEntry to StorageBackend by forwarding each call unchanged, so existence,
 * streams, deletion and path all come from the entry.
 */
package app.storage;

import java.io.InputStream;
import java.io.OutputStream;

import files.FileEntry;
import store.StorageBackend;

/**
 * Delegates every {@link StorageBackend} operation to a pre-resolved
 *   {@link FileEntry}. Package-private: callers obtain one through
 *   {@link FileStoreFactory}.
 */
class DelegatingStore implements StorageBackend
{
    /**
     * Fixed at construction; every method reads through it with no caching and no error
     * translation.
     */
    private final FileEntry delegate;

    public DelegatingStore(final FileEntry delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean exists() {
        return this.delegate.exists();
    }

    @Override
    public OutputStream openOutput(final boolean append) {
        // The append flag passes straight to write.
        return this.delegate.write(append);
    }

    @Override
    public boolean delete() {
        return this.delegate.delete();
    }

    @Override
    public InputStream read() {
        return this.delegate.read();
    }

    @Override
    public String getPath() { return this.delegate.path(); }
}
