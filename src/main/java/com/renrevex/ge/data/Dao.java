package com.renrevex.ge.data;

import com.renrevex.ge.Ge;
import com.renrevex.ge.files.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all records of one file in memory. open loads them and save rewrites the file from the
 * list.
 */
public class Dao<T> implements Visitor<T> {
    private File file;
    private ArrayList<T> list;

    private Serializer<T> serializer;
    private ByteBuffer buffer;

    public Dao(File file, Serializer<T> serializer) {
        // Holds one record at a time, so no record may exceed Serializer.BUFFER_SIZE (4096 bytes).
        this.buffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);
        this.file = file;
        this.serializer = serializer;
        this.list = new ArrayList<T>();
    }

    public void open() throws IOException {
        list.clear();
        // Passes itself as the visitor, so each record read is appended to the list.
        open(this);
    }

    /**
     * Streams each record to the visitor without keeping it in the list.
     */
    public void open(Visitor<T> visitor) throws IOException {
        if (file.exists()) {
            InputStream is = file.read();
            ReadableByteChannel fileChannel = Channels.newChannel(is);
            buffer.clear();
            int numRead = 0;
            // Runs until the channel reports end of stream (-1). The inner loop takes every
            // complete record now in the buffer. read compacts the buffer, so a partial record
            // waits for the next chunk.
            while (numRead >= 0) {
                numRead = fileChannel.read(buffer);
                while ((numRead > 0) && (serializer.canRead(buffer))) {
                    T item = serializer.alloc();
                    serializer.read(item, buffer);
                    visitor.visit(item);
                    serializer.free(item);
                }
            }
            is.close();
        } else {
            // A missing file is only logged, not thrown, and nothing is visited.
            Ge.log.e("Unable to open file: " + file + " (does not exists)");
        }
    }

    public void save() throws IOException {
        OutputStream os = file.write(false);
        WritableByteChannel fileChannel = Channels.newChannel(os);
        buffer.clear();
        // Each record is encoded, written and cleared before the next one is encoded.
        for (T item : list) {
            serializer.write(item, buffer);
            buffer.flip();
            fileChannel.write(buffer);
            buffer.clear();
        }
        os.close();
    }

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
     * Returns the internal list itself, not a copy.
     */
    public List<T> listAll() {
        return list;
    }
}
