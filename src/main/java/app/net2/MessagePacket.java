/*
 * Wire form of one datagram message: a mode byte, a 4-byte sequence, an optional 4-byte ack, then
 * a type byte, a 2-byte length and the payload bytes. The transient fields carry receive-side
 * metadata that is never encoded. readFrom parses a buffer, writeTo encodes one, and sendOn
 * encodes and transmits through a caller-supplied socket, buffer and DatagramPacket.
 */
package app.net2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class MessagePacket {

    public transient InetAddress address;
    public transient int port;
    public transient float rtt;
    public transient float receivedAt;
    public transient boolean pending;
    public transient Object payload;
    public byte mode;
    public byte dataType;
    public int sequence;
    public int ackSequence;
    public int dataLength;
    public byte[] data;

    /**
     * Modes are bit flags (4, 2, 1), and zero is the plain case, so one mode can satisfy several
     * tests: mode 3 is both ordered and fragment.
     */
    public static boolean isReliable(byte mode) {
        return (mode & 4) == 4;
    }

    public static boolean isOrdered(byte mode) {
        return (mode & 2) == 2;
    }

    public static boolean isFragment(byte mode) {
        return (mode & 1) == 1;
    }

    public static boolean isUnreliable(byte mode) {
        return mode == 0;
    }

    /**
     * Layout by mode: bit 4 set reads only 9 bytes and returns with no payload. Any other nonzero
     * mode reads 9 header bytes plus 3 more, then the data. Mode 0 skips the ack, so mode 0 with a
     * 10-byte payload occupies 1+4+1+2+10 = 18 bytes.
     */
    public void readFrom(ByteBuffer buffer) throws NetworkException {
        if (mode < 0 || mode > 4) {
            throw new NetworkException("Invalid mode " + mode);
        }
        mode = buffer.get(); // 1
        sequence = buffer.getInt(); // 4
        if (isReliable(mode)) {
            ackSequence = buffer.getInt(); // 4
            return;
        } else if (!isUnreliable(mode)) {
            ackSequence = buffer.getInt(); // 4
        }
        dataType = buffer.get(); // 1
        // getShort is signed, so a declared length above 32767 comes back negative and is rejected
        // below.
        dataLength = buffer.getShort(); // 2
        if (dataLength < 0) {
            throw new NetworkException("Invalid dataLength=" + dataLength);
        }
        data = new byte[dataLength];
        // If fewer bytes remain than dataLength declares, this throws BufferUnderflowException,
        // which ChannelReceiver catches and logs as an invalid message.
        buffer.get(data); // all
    }

    /**
     * Encodes with the packet's own sequence and sends the buffer's backing array up to its
     * position, so the buffer must be array-backed. Returns the number of bytes sent.
     */
    public int sendOn(DatagramSocket socket, ByteBuffer buffer, DatagramPacket packet) throws IOException {
        buffer.clear();
        writeTo(sequence, buffer);
        byte[] bytes = buffer.array();
        int length = buffer.position();
        packet.setAddress(address);
        packet.setPort(port);
        packet.setData(bytes);
        packet.setLength(length);
        socket.send(packet);
        return length;
    }

    /**
     * Mirrors readFrom field for field. id fills the sequence slot, and dataLength is narrowed to
     * a short, so lengths above 32767 cannot be read back.
     */
    public void writeTo(int id, ByteBuffer buffer) {
        buffer.put(mode); // 1
        buffer.putInt(id); // 4
        if (isReliable(mode)) {
            buffer.putInt(ackSequence);
            return;
        } else if (!isUnreliable(mode)) {
            buffer.putInt(ackSequence); // 4
        }
        buffer.put(dataType); // 1
        buffer.putShort((short) dataLength); // 2
        buffer.put(data, 0, dataLength);
    }

    @Override
    public String toString() {
        return "MessagePacket{" +
                "id=" + sequence +
                ", mode=" + mode +
                ", sequence=" + ackSequence +
                ", address=" + address +
                ", port=" + port +
                ", dataType=" + dataType +
                ", dataLength=" + dataLength +
                '}';
    }

}
