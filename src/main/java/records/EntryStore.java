/*
 * Binds a PersistentList of entries to a storage backend, using EntrySerializer for each item.
 */
package records;

import app.persist.PersistentList;
import app.storage.StorageBackend;

/**
 * Persistent store of entries.
 */
public class EntryStore extends PersistentList<Entry> {

	public EntryStore(StorageBackend storage) {
		super(storage, new EntrySerializer());
	}

	@Override protected int getVersion() { return 1; }

}
