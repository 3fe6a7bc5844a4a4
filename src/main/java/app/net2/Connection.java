/*
 * Stands for one remote endpoint, identified by an integer id plus address and port, and owns
 * three transports built on the shared receiver. handle passes an incoming packet to a transport
 * chosen by its mode bits, collect gathers what the transports have queued, and dispatch sends
 * outgoing data by the same mode choice. The time of the last incoming packet, in AppLog.now
 * units, decides when the connection counts as timed out.
 */
package app.net2;

import java.net.InetAddress;
import java.util.List;

import app.log.AppLog;

public class Connection {

    private final ReliableTransport reliable;
    private final DatagramTransport unreliable;
    private final DatagramTransport ordered;
    private final int id;
    private final InetAddress address;
    private final int port;
    private float lastReceived;
    private MessageSink reader;
    private float timeoutSeconds = 5f;

    /**
     * The port argument is the local port handed to the transports, while remotePort becomes the
     * stored destination port. lastReceived starts at creation time, so a new connection gets a
     * full timeout window.
     */
    public Connection(int id, int port, ChannelReceiver receiver, InetAddress address, int remotePort) {
        this.id = id;
        this.address = address;
        this.port = remotePort;
        reliable = new ReliableTransport(port, receiver);
        unreliable = new DatagramTransport(port, receiver, false);
        ordered = new DatagramTransport(port, receiver, true);
        lastReceived = AppLog.now;
    }

    public void close() {
        unreliable.close();
        reliable.close();
        ordered.close();
    }

    public MessageSink getReader() {
        return reader;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: with lastReceived 10.0 and the 5-second timeout, the connection times out once now
     * passes 15.0; exactly 15.0 still counts as alive.
     */
    public boolean isTimedOut() {
        return AppLog.now > lastReceived + timeoutSeconds;
    }

    /**
     * The mode tests run in order, so mode 0 takes the first branch and mode 3 takes the second,
     * because its bit 1 is tested before bit 2. Mode 4 matches no branch and reaches no transport,
     * yet it still refreshes lastReceived.
     */
    public void handle(MessagePacket packet) {
        if (MessagePacket.isUnreliable(packet.mode)) {
            reliable.send(packet);
        } else if (MessagePacket.isFragment(packet.mode)) {
            unreliable.send(packet);
        } else if (MessagePacket.isOrdered(packet.mode)) {
            ordered.send(packet);
        }
        lastReceived = AppLog.now;
    }

    public void collect(List<MessagePacket> packets) {
        reliable.receive(packets);
        unreliable.receive(packets);
        ordered.receive(packets);
    }

    /**
     * Uses the same branch order as handle, so a given mode selects the same transport in both
     * directions; a mode that matches no branch sends nothing.
     */
    public void dispatch(byte mode, byte dataType, byte[] data, int length) {
        if (MessagePacket.isUnreliable(mode)) {
            reliable.sendTo(address, port, dataType, data, length);
        } else if (MessagePacket.isFragment(mode)) {
            unreliable.sendTo(address, port, dataType, data, length);
        } else if (MessagePacket.isOrdered(mode)) {
            ordered.sendTo(address, port, dataType, data, length);
        }
    }

    public void setReader(MessageSink reader) {
        this.reader = reader;
    }

    @Override
    public String toString() {
        return "Connection{" +
                "id=" + id +
                ", port=" + port +
                '}';
    }

}
