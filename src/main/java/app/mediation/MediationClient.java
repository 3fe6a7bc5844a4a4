/*
 * Talks to the mediation server at host:port over a Peer that run opens. Once per second until
 * stop, tick reads the server's replies and sends a MediationPing. The replies are this client's
 * own record, other peers' records, or a peer to handshake with. The ping carries the hosting
 * flag, the local endpoint, the chosen target peer and the data. Peer records are kept by id for
 * getActivePeers. Handshakes go out on the session's socket.
 */
package app.mediation;

import core.AppLog;

import app.net2.ChannelReceiver;
import app.net2.MessagePacket;
import app.net2.Peer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediationClient implements Runnable, Peer.PacketFilter {

    private final ChannelReceiver session;
    private final String host;
    private final int port;
    /**
     * Scratch buffer for both decoding peer records and writing pings. tick uses it for each in
     * turn on the same thread.
     */
    private final ByteBuffer sendBuffer = java.nio.ByteBuffer.allocate(512);
    private final Map<Integer, MediationPeer> peersById = new HashMap<>();

    /**
     * myPeer is this client's record as a -3 packet reports it; handshakes are skipped until it is
     * set.
     */
    private MediationPeer myPeer, targetPeer;
    private Peer udpClient;
    private boolean running, hosting;
    private InetAddress localAddress;
    private final DatagramPacket outPacket = new DatagramPacket(new byte[0], 0);
    private final MessagePacket pingPacket = new MessagePacket();
    private byte[] data;
    private final ByteBuffer receiveBuffer = ByteBuffer.allocate(1500);
    private final List<MediationPeer> peerList = new ArrayList<>();

    public MediationClient(String host, int port, ChannelReceiver session) {
        super();
        this.host = host;
        this.port = port;
        this.session = session;
        // The handshake packet is typed -6 and carries outPacket's zero-length array, so it has no
        // payload.
        this.pingPacket.mode = 0;
        this.pingPacket.dataType = -6;
        this.pingPacket.data = this.outPacket.getData();
        this.pingPacket.dataLength = this.outPacket.getLength();
    }
    
    private String localIpAddress() {
        if (this.localAddress == null) {
            try {
                final Socket socket = new Socket();
                socket.connect(new InetSocketAddress("google.com", 80));
                this.localAddress = socket.getLocalAddress();
                socket.close();
            } catch (IOException ioE) {
                ioE.printStackTrace();
            }
        }
        return (this.localAddress == null) ? "0.0.0.0" : this.localAddress.getHostAddress();
    }

    private MediationPeer readPeer(MessagePacket packet) {
        MediationPeer peer = new MediationPeer();
        this.sendBuffer.clear();
        // Packet data longer than 512 bytes throws BufferOverflowException, which tick catches and
        // logs.
        this.sendBuffer.put(packet.data);
        this.sendBuffer.flip();
        peer.read(this.sendBuffer);
        peer.lastSeen = AppLog.time;
        return peer;
    }

    private void tick() {
        if (!running) return;

        for (final MessagePacket packet : this.udpClient.pollPackets()) {
            try {
                // -3 is this client's own record, -4 another peer's record, and -5 a peer to
                // handshake with. Other types are ignored.
                if (packet.dataType == -3) {
                    myPeer = readPeer(packet);
                } else if (packet.dataType == -4) {
                    MediationPeer peer = readPeer(packet);
                    synchronized (this.peersById) {
                        this.peersById.put(peer.peerId, peer);
                    }
                } else if (packet.dataType == -5) {
                    sendHandshake(readPeer(packet));
                }
            } catch (BufferUnderflowException | BufferOverflowException e) {
                AppLog.logger.warn("[MediationClient] malformed packet of type " + packet.dataType);
            }
        }

        MediationPing ping = new MediationPing();
        ping.hosting = this.hosting;
        ping.internalPort = this.udpClient.getSocket().getLocalPort();
        ping.internalAddress = this.localIpAddress();
        // 0 means no target peer.
        ping.connectToPeerId = (this.targetPeer == null) ? 0 : this.targetPeer.peerId;
        ping.data = this.data;
        
        this.sendBuffer.clear();
        ping.write(this.sendBuffer);
        
        this.udpClient.send((byte) 0, 0, (byte) -1, this.sendBuffer.array(), this.sendBuffer.position());
    }

    private void sendHandshake(MediationPeer peer) {
        try {
            if (this.myPeer == null) {
                AppLog.logger.warn("[MediationClient] sendHandshake my peer is null");
                return;
            }
            // Peers with the same exposed address as this client are reached on their internal
            // endpoint, and others on their exposed one.
            if (this.isSameHost(peer)) {
                this.pingPacket.address = peer.getInternalInetAddress();
                this.pingPacket.port = peer.internalPort;
            } else {
                this.pingPacket.address = peer.getExposedInetAddress();
                this.pingPacket.port = peer.exposedPort;
            }
            this.pingPacket.sequence = this.myPeer.peerId;
            // The handshake goes out on the session's socket rather than the mediation Peer's, and
            // its sequence field holds this client's peer id.
            this.pingPacket.sendOn(session.getSocket(), this.receiveBuffer, this.outPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return this.running;
    }
    
    public boolean isSameHost(MediationPeer peer) {
        // False whenever either record or either exposed address is missing.
        if (this.myPeer == null) return false;
        String mine = this.myPeer.exposedAddress;
        if (mine == null) return false;
        if (peer == null) return false;
        String theirs = peer.exposedAddress;
        if (theirs == null) return false;
        return mine.equals(theirs);
    }

    public List<MediationPeer> getActivePeers() {
        float now = AppLog.time;
        peerList.clear();
        synchronized (this.peersById) {
            for (final MediationPeer peer : this.peersById.values()) {
                // Keeps peers seen within 3 units of AppLog.time. The returned list is shared and
                // is rewritten by the next call.
                if (peer.lastSeen > (now - 3)) {
                    this.peerList.add(peer);
                }
            }
        }
        return this.peerList;
    }
    
    @Override
    public boolean isRequest(MessagePacket packet) {
        // Every negative type, including the -3 to -6 codes used here, counts as a request.
        return packet.dataType < 0;
    }

    public void setHosting(boolean b) {
        this.hosting = b;
    }
    public void setData(byte[] data) {
        this.data = data;
    }
    
    public void setTargetPeer(MediationPeer peer) {
        this.targetPeer = peer;
    }
    public Thread start() {
        final Thread t = new Thread(this);
        t.start();
        return t;
    }
    
    public void stop() {
        this.running = false;
    }

    public void run() {
        try {
            this.running = true;
            final Random r = new Random();
            // The Peer gets a random int id and shares the session.
            this.udpClient = new Peer(r.nextInt(), this.session);
            this.udpClient.setPacketFilter(this);
            final InetAddress address = InetAddress.getByName(this.host);
            this.udpClient.connect(0, address, this.port);
            // stop takes effect only after the current one-second sleep.
            while (this.running) {
                this.tick();
                Thread.sleep(1000);
            }
            this.udpClient.close();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

}
