package app.persist;

import app.io.BinaryReader;
import app.io.BinaryWriter;
import app.log.AppLog;
import app.storage.StorageBackend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves list of items to file.
 *
 * @param <T> Items in the list
 */
public class PersistentList<T> implements Listener<T> {

	private final StorageBackend file;
	private final Serializer<T> serializer;
	private final ArrayList<T> items;

	/**
	 * Non-null while a background write is running. save() refuses to start another one until it
	 * is cleared.
	 */
	private Thread saveThread;
	/**
	 * Create with backend and serializer
	 */
	public PersistentList(StorageBackend file, Serializer<T> ser) {
		this.file = file;
		this.serializer = ser;
		this.items = new ArrayList<>();
	}
	
	/**
	 * Listener callback. load() passes this list to loadInto, so loaded items arrive here.
	 */
	@Override
	public void add(T item) {
		this.items.add(item);
	}
	
	public void addItem(T item) {
		this.items.add(item);
	}

	/**
	 * @return true if file exists
	 */
	public boolean fileExists() {
		return file.exists();
	}
	
	/**
	 * @return file path
	 */
	public String getPath() {
		return file.path();
	}

	/**
	 * @return the version number, written on save and passed to the
	 * serializer on load.
	 */
	protected int getVersion() {
		return 0;
	}

	/**
	 * @return last item in the list
	 */
	public T last() {
		// Returns null for an empty list.
		return items.isEmpty() ? null : items.get(items.size()-1);
	}
	
	/**
	 * @return the items in this list
	 */
	public List<T> getItems() {
		// Returns the backing list, not a copy, so changes made through it are saved.
		return items;
	}
	
	/**
	 * Load items from file.
	 */
	public void load() throws IOException {
		// Cleared first so that loading replaces the contents instead of appending.
		this.items.clear();
		// load to this
		loadInto(this);
	}

	/**
	 * Load to listener, using serializer
	 */
	public void loadInto(Listener<T> listener) throws IOException {
		// A missing file is only logged, and the listener receives nothing.
		if (!file.exists()) {
			AppLog.logger.warn("Unable to open file: " + file + " (does not exists)");
			return;
		}
		BinaryReader f = new BinaryReader(file.read());
		// Layout is version, then count, then items. It must match the order written in save().
		int version = f.readInt();
		int size = f.readInt();
		for (int i = 0; i < size; i++) {
			T item = serializer.create();
			serializer.read(item, f, version);
			listener.add(item);
		}
		f.close();
	}

	/**
	 * Asynchronous save, data read here, write then in background.
	 */
	public void save() throws IOException {
		// A save requested during a write is dropped, not queued.
		if (saveThread != null) {
			AppLog.logger.warn("Failed to save " + file + " (already saving)");
			return;
		}

		// fill output data, in this thread
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final BinaryWriter f = new BinaryWriter(out);

		f.writeInt(getVersion());
		f.writeInt(items.size());

		for (T item : items) {
			serializer.write(item, f);
		}

		final byte[] bytes = out.toByteArray();
		
		this.saveThread = new Thread() {
			@Override
			public void run() {
				OutputStream out = null;
				try {
					AppLog.logger.info("Saving " + file + "...");
					out = file.openOutput(false);
					out.write(bytes);
					AppLog.logger.info("Saved: " + file);
				} catch (IOException e) {
					AppLog.logger.error("Failed to save " + file, e);
				} finally {
					if (out != null) try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Cleared after both success and failure, so a later save can run.
				saveThread = null;
			}
		};
		this.saveThread.start();
	}

	public void clear() {
		this.items.clear();
	}
	
}
