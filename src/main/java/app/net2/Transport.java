/*
 * Base for transports that read and write MessagePacket objects over the socket owned by a
 * ChannelReceiver. Subclasses supply sending, receiving and closing. receiveInto blocks on that
 * socket, copies each datagram into a reused 1500-byte buffer, parses it into the caller's
 * MessagePacket, fills in the sender's address and port, and returns the datagram length, or 0
 * when reading or parsing fails.
 */
package app.net2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Transport {

    /**
     * 1500 bytes matches a common Ethernet payload size; DatagramSocket.receive truncates any
     * longer datagram to this length.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(1500);
    private final byte[] bytes = new byte[1500];
    private final DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
    protected final List<MessagePacket> peers = Collections.synchronizedList(new ArrayList<>());
    private IOException ioError;
    protected final int port;
    protected final ChannelReceiver host;

    public Transport(int port, ChannelReceiver host) {
        this.port = port;
        this.host = host;
    }

    public abstract void close();

    public abstract void send(MessagePacket packet);

    public abstract void receive(List<MessagePacket> packets);

    public abstract void sendTo(InetAddress address, int port, byte type, byte[] bytes, int size);

    protected int receiveInto(MessagePacket packet) {
        try {
            // The DatagramPacket, byte array and ByteBuffer are one shared set, so concurrent
            // callers are serialized here.
            synchronized (buffer) {
                host.getSocket().receive(this.packet);
                buffer.clear();
                // flip limits reading to the bytes actually received, starting from position 0.
                buffer.put(bytes, 0, this.packet.getLength()).flip();
                packet.readFrom(buffer);
                packet.address = this.packet.getAddress();
                packet.port = this.packet.getPort();
                return this.packet.getLength();
            }
        } catch (IOException e) {
            ioError = e;
            // Errors are printed only while the host is running, so exceptions caused by closing
            // the socket during shutdown stay quiet.
            if (host.isRunning()) {
                e.printStackTrace();
            }
            return 0;
        } catch (NetworkException e) {
            e.printStackTrace();
            return 0;
        }
    }

}
