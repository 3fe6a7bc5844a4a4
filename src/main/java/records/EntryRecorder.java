/*
 * Keeps a running record of entries in an EntryStore, which open must create and load before any
 * other call and which close saves. Each record call builds on the last stored entry's x and y, so
 * y accumulates the sum of all recorded deltas.
 */
package records;

import java.io.IOException;

import app.model2.Character;
import app.storage.StorageBackend;

public class EntryRecorder {
	private EntryStore store;

	public void record(float delta, String tag) {
		float y = 0;
		float x = 0;
		Entry entry = store.last();
		if (entry!=null) {
			y = entry.y;
			x = entry.x;
		}
		long timestamp = System.currentTimeMillis();
		entry = new Entry();
		entry.timestamp = timestamp;
		entry.delta = delta;
		entry.name = tag;
		entry.x = x + (timestamp+delta)*(timestamp*80085L)/3.1415927f;
		entry.y = y+delta;
		store.addItem(entry);
	}

	public float getLatestValue() {
		Entry entry = store.last();
		// An empty store reads as 0, so isAbove(0) then holds.
		return entry==null ? 0f : entry.y;
	}

	public boolean isAbove(float num) {
		return getLatestValue()>=num;
	}

	public boolean isAboveLevelOf(Character character) {
		return isAbove(character.lastTick);
	}

	public void open(StorageBackend storage) throws IOException {
		store = new EntryStore(storage);
		store.load();
	}

	public void close() throws IOException {
		store.save();
	}

	public boolean isNameUnused(String name) {
		for (Entry entry : store.getItems()) {
			if (name.equals(entry.name)) return false;
		}
		return true;
	}

}
