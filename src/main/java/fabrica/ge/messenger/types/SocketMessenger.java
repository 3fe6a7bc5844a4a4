/*
 * Base for messengers over a socket channel: outgoing data is serialized into an 80 KB output
 * buffer, and incoming bytes collect in an 8 KB input buffer. send writes whatever the channel
 * accepts at once and leaves the rest, flagged by needsFlush, for the next read call to retry.
 * read pulls new bytes, decodes each complete message at the front of the buffer and dispatches it
 * by type. send and the flush in read both synchronize on this messenger, so two threads never
 * flip and compact output at the same time. Subclasses decide what a failure or a missing
 * connection means.
 */
package fabrica.ge.messenger.types;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializer;
import fabrica.ge.messenger.MessageNotFoundException;
import fabrica.ge.messenger.Messenger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public abstract class SocketMessenger extends Messenger {
    private final ByteBuffer input = ByteBuffer.allocateDirect(8 * 1024);
    private final ByteBuffer output = ByteBuffer.allocateDirect(80 * 1024);
    /**
     * Type of the most recently parsed message, reported when an unknown type arrives.
     */
    int lastReadDataType;
    /**
     * Package-private so subclasses can open, replace and null it.
     */
    SocketChannel socketChannel;
    private boolean needsFlush;

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void send(int dataType, Object data) {
        Serializer<Object> serializer = (Serializer<Object>) serializers.get(dataType);
        try {
            serializer.write(data, output);
        } catch (BufferOverflowException e) {
            if (socketChannel != null && socketChannel.isConnected())
                Ge.log.v("SocketMessenger Unable to send data (BufferOverflowException) - data type: " + dataType);
            ((Buffer) output).clear();
            onConnectionProblem(e);
            return;
        }

        if (socketChannel != null && socketChannel.isConnected()) {
            try {
                // Flip to drain, write what the non-blocking channel takes, then compact to move
                // unsent bytes to the front; for example, 300 pending bytes with 200 written leave
                // position 100 and needsFlush true.
                needsFlush = false;
                ((Buffer) output).flip();
                socketChannel.write(output);
                output.compact();
                needsFlush = output.position() > 0;
            } catch (IOException e) {
                onConnectionProblem(e);
            }
        } else {
            // The serialized data stays in output until a connection exists and a later read
            // flushes it.
            needsFlush = true;
            onConnectionRequired();
        }
    }

    public void read() {
        if (socketChannel != null && socketChannel.isConnected()) {
            try {
                // Try to read
                int read = socketChannel.read(input);
                // A negative count means the peer closed the stream, which is reported as a
                // connection problem.
                if (read < 0)
                    throw new EOFException("SocketMessenger end of stream");
                if (read > 0)
                    read(input);

                // Try to write (pending data)
                synchronized (this) {
                    if (needsFlush) {
                        needsFlush = false;
                        ((Buffer) output).flip();
                        socketChannel.write(output);
                        output.compact();
                        needsFlush = output.position() > 0;
                    }
                }
            } catch (Exception e) {
                ((Buffer) input).clear();
                onConnectionProblem(e);
            }
        } else {
            ((Buffer) input).clear();
            onConnectionRequired();
        }
    }

    @SuppressWarnings("unchecked")
    private void read(ByteBuffer buffer) throws MessageNotFoundException {
        int repeat = 0;
        int dataType;

        Serializer<Object> serializer;
        // The buffer is in fill mode, so position counts the unparsed bytes and at least two are
        // needed. The type byte is read at index 0 without moving position, unsigned, so types
        // above 127 keep their value.
        while (buffer.position() > 1) {
            dataType = buffer.get(0) & 0xFF;
            serializer = (Serializer<Object>) serializers.get(dataType);

            if (serializer == null)
                throw new MessageNotFoundException("Socket Messenger cannot read data type "
                        + dataType + " last read: " + lastReadDataType);
            lastReadDataType = dataType;

            // Recorded only for the underflow log.
            int pos = buffer.position();
            int rem = buffer.remaining();

            // If the message at the front is not yet complete, parsing stops and its bytes wait
            // for more input.
            if (serializer.canRead(buffer)) {
                try {
                    Object data = serializer.alloc();
                    // Offset 1 skips the type byte that leads each message.
                    serializer.read(data, buffer, 1);

                    dispatch(serializer.dataType, data);
                    serializer.free(data);
                } catch (BufferUnderflowException e) {
                    Ge.log.e(this.getClass() + " BufferUnderflowException - DataType: " + dataType +
                            " pos:" + buffer.position() + "/" + pos +
                            " remaining:" + buffer.remaining() + "/" + rem +
                            " repeated: " + repeat +
                            " required:" + serializer.requiredSize);
                    throw e;
                }

                // Counts messages decoded in this call, for the underflow log.
                repeat++;
            } else {
                return;
            }
        }
    }

    protected abstract void onConnectionProblem(Exception e);

    protected abstract void onConnectionRequired();
}
