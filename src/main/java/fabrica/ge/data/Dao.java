/*
 * Dao is its own Visitor, so open() streams each decoded record into its list, while open(Visitor)
 * hands records to any other visitor without storing them.
 */
package fabrica.ge.data;

import fabrica.ge.Ge;
import fabrica.ge.data.io.DataMessageInputStream;
import fabrica.ge.data.io.DataMessageOutputStream;
import fabrica.ge.files.File;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all records of one file in memory. open loads them and save rewrites the file from the
 * list. The file holds the serializer version and the record count, then the records.
 */
public class Dao<T> implements Visitor<T> {
    private File file;
    private ArrayList<T> list;

    private Serializer<T> serializer;

    public Dao(File file, Serializer<T> serializer) {
        this.file = file;
        this.serializer = serializer;
        this.list = new ArrayList<T>();
    }

    public void open() throws IOException {
        // Clearing first stops a reload from appending duplicates to records already held.
        list.clear();
        open(this);
    }

    public void open(Visitor<T> visitor) throws IOException {
        if (file.exists()) {
            DataMessageInputStream is = new DataMessageInputStream(new BufferedInputStream(file.read()));
            try {
                // The header version is passed to every serializer.read call, while save always
                // writes Serializer.CURRENT_VERSION.
                int version = is.readInt();
                int count = is.readInt();
                for (int i = 0; i < count; i++) {
                    T item = serializer.alloc();
                    serializer.read(item, is, version);
                    visitor.visit(item);
                    // Each record is allocated, filled, visited and freed in turn, one per loop
                    // pass.
                    serializer.free(item);
                }
            } finally {
                is.close();
            }
        } else {
            // A missing file is only logged; no exception is thrown and the list stays as it was.
            Ge.log.e("Unable to open file: " + file + " (does not exists)");
        }
    }

    public void save() throws IOException {
        OutputStream out = file.write(false);
        if (out == null) throw new IOException("Unable to write file: " + file);
        DataMessageOutputStream os = new DataMessageOutputStream(new BufferedOutputStream(out));
        try {
            os.writeInt(Serializer.CURRENT_VERSION);
            // open reads exactly this many records, so the count must match the write calls below.
            os.writeInt(list.size());
            for (T item : list) {
                serializer.write(item, os);
            }
        } finally {
            os.close();
        }
    }

    /**
     * Only the in-memory records are dropped; open and save close their streams themselves.
     */
    public void close() {
        list.clear();
    }

    public void add(T item) {
        list.add(item);
    }

    @Override
    public void visit(T item) {
        list.add(item);
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * The live internal list is returned, so caller changes affect what save writes.
     */
    public List<T> listAll() {
        return list;
    }
}
