/*
 * Peer subclass that turns packet bytes into typed messages and back, using the packet's dataType
 * as an index into parallel writers and readers arrays. Incoming packets pass accept, are decoded
 * in process on the receiver thread and queued by the connection's transports. deliverPackets then
 * drains them and hands each payload to its MessageReader on the caller's thread. Sending encodes
 * into a shared buffer and routes through Peer. Failures go to the optional ErrorListener and are
 * always logged.
 */
package app.net2;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import app.log.AppLog;
import app.net2.io.ByteBufferReader;
import app.net2.io.ByteBufferWriter;

public class Messenger extends Peer implements Peer.PacketFilter {

    /**
     * Each buffer is reused for every message and cleared before use: readBuffer is used from
     * process and writeBuffer from the send methods.
     */
    private final ByteBuffer readBuffer = ByteBuffer.allocate(1500);
    private final ByteBuffer writeBuffer = ByteBuffer.allocate(1500);
    private final ByteBufferReader reader = new ByteBufferReader(readBuffer);
    private final ByteBufferWriter writer = new ByteBufferWriter(writeBuffer);
    private final MessageWriter<?>[] writers;
    private final MessageReader<?>[] readers;
    private final int version;
    private ErrorListener errorListener;

    public Messenger(
        int localPort, ChannelReceiver socket, MessageWriter<?>[] writers, MessageReader<?>[] readers, int version
    ) {
        super(localPort, socket);
        this.writers = writers;
        this.readers = readers;
        this.version = version;
        // Registering itself as the filter makes accept run before Peer creates a connection for
        // an unknown sender.
        setFilter(this);
    }

    /**
     * Modes with bit 4 carry no payload, so they decode to null. Otherwise the data is copied into
     * readBuffer, a blank instance comes from the reader, and the writer fills it using the
     * configured version. Decode errors are wrapped as NetworkException.
     */
    private Object readPayload(MessagePacket packet) throws NetworkException {
        if (MessagePacket.isReliable(packet.mode)) {
            return null;
        }
        MessageWriter writer = writers[packet.dataType];
        MessageReader<?> reader = readers[packet.dataType];
        readBuffer.clear();
        readBuffer.put(packet.data);
        readBuffer.flip();
        Object message = reader.create();
        try {
            writer.read(message, this.reader, version);
        } catch (IOException | BufferUnderflowException e) {
            throw new NetworkException("Failed to read message content (" + writer.getClass().getSimpleName() + ")", e);
        }
        return message;
    }

    private void reportFailure(Throwable e, MessagePacket packet) {
        if (errorListener != null) {
            errorListener.onError(e, packet);
        }
        AppLog.logger.error("[MessengerPeer] failed to process " + packet, e);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public boolean accept(MessagePacket packet) {
        // Rejects negative types and any index past either array; with 2 writers and 3 readers,
        // type 2 is rejected.
        return packet.dataType >= 0 && packet.dataType < writers.length && packet.dataType < readers.length;
    }

    @Override
    protected void process(Connection connection, MessagePacket packet) {
        try {
            packet.payload = readPayload(packet);
            super.process(connection, packet);
        } catch (Throwable e) {
            reportFailure(e, packet);
        }
    }

    /**
     * Throws for an unknown id; each call builds a new PeerMessenger.
     */
    public MessageSink sinkFor(int connectionId) {
        Connection connection = getConnection(connectionId);
        if (connection == null) {
            throw new IllegalStateException("Connection not found " + connectionId);
        }
        return new PeerMessenger(this, connection);
    }

    /**
     * Uses packet.sequence as the connection id, the same key onPacket used. A sink is created
     * lazily and cached on the connection. If the connection was removed, the null lookup throws
     * and is reported like any other per-packet failure, and the loop goes on.
     */
    public void deliverPackets() {
        for (MessagePacket packet : drainPackets()) {
            try {
                Connection connection = getConnection(packet.sequence);
                MessageSink reader = connection.getReader();
                if (reader == null) {
                    reader = sinkFor(connection.getId());
                    connection.setReader(reader);
                }
                MessageReader messageReader = readers[packet.dataType];
                messageReader.deliver(reader, packet, packet.payload);
            } catch (Throwable e) {
                reportFailure(e, packet);
            }
        }
    }

    /**
     * Sent with mode 0. The writer's position after encoding is the payload length passed to
     * route, and an encoding IOException is reported with a null packet.
     */
    public <T> void sendUnreliable(int connectionId, int type, T message) {
        try {
            MessageWriter writer = writers[type];
            writeBuffer.clear();
            writer.write(message, this.writer);
            route((byte) 0, connectionId, (byte) type, writeBuffer.array(), writeBuffer.position());
        } catch (IOException e) {
            reportFailure(e, null);
        }
    }

    /**
     * Same as sendUnreliable except that it routes with mode 1.
     */
    public <T> void sendReliable(int connectionId, int type, T message) {
        try {
            MessageWriter writer = writers[type];
            writeBuffer.clear();
            writer.write(message, this.writer);
            route((byte) 1, connectionId, (byte) type, writeBuffer.array(), writeBuffer.position());
        } catch (IOException e) {
            reportFailure(e, null);
        }
    }

    public interface ErrorListener {

        void onError(Throwable error, MessagePacket packet);

    }
}
