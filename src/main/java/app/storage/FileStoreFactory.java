package app.storage;

import android.content.Context;

import platform.Platform;
import store.StorageBackend;
import store.StorageFactory;

/**
 * Creates {@link StorageBackend} instances, either delegating to the platform file
 *   resolver or backed by a file in the application's files directory.
 */
public class FileStoreFactory implements StorageFactory
{
    /**
     * The context is kept so that each file-backed store roots its path in this context's files
     * directory.
     */
    Context context;

    public FileStoreFactory(final Context context) {
        this.context = context;
    }

    @Override
    public StorageBackend createDelegating(final String path) {
        // The path is resolved by Platform.files once, here, and the store keeps that entry for
        // every later call.
        return new DelegatingStore(Platform.files.resolve(path));
    }

    @Override
    public StorageBackend createFileBacked(final String path) {
        return new FileBackedStore(this.context, path);
    }
}
