/*
 * Tracks per-peer connections on top of a shared ChannelReceiver, which pushes incoming packets,
 * closure and I/O failures into this object through the listener callbacks. Each accepted packet
 * is matched to a Connection by its sequence field; an unseen value creates and registers a new
 * Connection, reports it through onConnect and then passes the packet on. A caller polls
 * drainPackets to collect queued messages from live connections and to drop timed-out ones, and
 * uses route to send data out through a connection chosen by id. All of this shares the
 * connections map and two lists that are reused on every drain.
 */
package app.net2;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppLog;

public class Peer implements ChannelReceiver.ReceiverListener {

    private final ChannelReceiver receiver;
    /**
     * Keyed by connection id, which for incoming traffic is the packet's sequence value.
     */
    private final Map<Integer, Connection> connections = new HashMap<>();
    /**
     * Scratch list reused by drainPackets so ids can be removed after the map iteration ends.
     */
    private final List<Integer> expired = new ArrayList<>();
    /**
     * Returned directly by drainPackets, so its contents are only valid until the next drain.
     */
    private final List<MessagePacket> packets = new ArrayList<>();
    private PeerListener listener;
    private PacketFilter filter;
    protected final int port;

    public Peer(int port, ChannelReceiver receiver) {
        this.port = port;
        this.receiver = receiver;
        receiver.addListener(this);
    }

    private void debug(String message) {
    }

    @Override
    public void onPacket(MessagePacket packet) {
        // A filter that rejects the packet stops it before any connection is created or notified.
        if (filter != null && !filter.accept(packet)) {
            return;
        }
        // Incoming packets pick their connection by sequence, so two packets with sequence 7 share
        // one Connection even if they come from different addresses.
        Connection connection = connections.get(packet.sequence);
        if (connection == null) {
            connection = new Connection(packet.sequence, port, receiver, packet.address, packet.port);
            connections.put(packet.sequence, connection);
            debug("new connection " + connection + " <- " + packet);
            if (listener != null) {
                listener.onConnect(connection);
            }
        }
        process(connection, packet);
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public void onFailure(IOException e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Registers an outgoing connection under a caller-chosen id; unlike incoming ones it does not
     * fire onConnect.
     */
    public void connect(int connectionId, InetAddress address, int remotePort) {
        Connection connection = new Connection(connectionId, port, receiver, address, remotePort);
        connections.put(connectionId, connection);
        debug("connected to: " + connection);
    }

    public Connection getConnection(int connectionId) {
        return connections.get(connectionId);
    }

    public ChannelReceiver getReceiver() {
        return receiver;
    }

    public DatagramSocket getSocket() {
        return receiver.getSocket();
    }

    public boolean isDisconnected(int connectionId) {
        Connection connection = connections.get(connectionId);
        // An unknown id counts as disconnected, the same as a timed-out one.
        return connection == null || connection.isTimedOut();
    }

    /**
     * Subclasses can override this hook to intercept packets before the connection handles them.
     */
    protected void process(Connection connection, MessagePacket packet) {
        connection.handle(packet);
    }

    public List<MessagePacket> drainPackets() {
        packets.clear();
        expired.clear();
        // Timed-out connections are closed here but only removed in the second loop, because
        // removing from the HashMap while iterating its values would throw
        // ConcurrentModificationException.
        for (Connection connection : connections.values()) {
            if (connection.isTimedOut()) {
                expired.add(connection.getId());
                connection.close();
            } else {
                connection.collect(packets);
            }
        }
        for (Integer connectionId : expired) {
            debug("connection expired: " + connectionId);
            Connection timedOut = connections.remove(connectionId);
            if (timedOut != null && listener != null) {
                listener.onTimeout(timedOut);
            }
        }
        receiver.resetBudget();
        return packets;
    }

    public void route(byte mode, int connectionId, byte dataType, byte[] data, int length) {
        Connection connection = connections.get(connectionId);
        if (connection == null) {
            AppLog.logger.warn("connection not found: " + connectionId);
            return;
        }
        connection.dispatch(mode, dataType, data, length);
    }

    public void setFilter(PacketFilter filter) {
        this.filter = filter;
    }

    public void setListener(PeerListener listener) {
        this.listener = listener;
    }

    public void detach() {
        receiver.removeListener(this);
    }

    public interface PacketFilter {

        boolean accept(MessagePacket packet);

    }

    public interface PeerListener {

        void onTimeout(Connection timedOut);

        void onError(Throwable e);

        void onConnect(Connection connection);

        void onStopped();
    }

}
