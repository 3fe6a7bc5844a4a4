/*
 * Decodes a peer record from the mediation server and resolves its two addresses lazily. read
 * expects, in order: a hosting byte where 1 means true, an int peerId, and an int exposedPort.
 * Then comes a length-prefixed exposed address, an int internalPort, and a length-prefixed
 * internal address. Last is a 16-bit data length followed by that many bytes.
 */
package app.mediation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MediationPeer {

    public int internalPort, exposedPort;

    public boolean hosting;
    public String internalAddress, exposedAddress;
    private transient InetAddress internalInetAddress;
    public transient InetAddress exposedInetAddress;
    public int peerId;
    public byte[] data;
    /**
     * Set from AppLog.time on each read. Transient fields are left out of Java serialization.
     */
    public transient float lastSeen;

    public MediationPeer() {
        super();
    }

    public void read(ByteBuffer b) {
        this.hosting = (b.get() == 1);
        this.peerId = b.getInt();
        this.exposedPort = b.getInt();
        // Length bytes are read unsigned, so 0xFF means 255 bytes.
        int length = b.get() & 0xFF;
        byte[] bytes = readBytes(b, length);
        this.exposedAddress = new String(bytes);
        this.internalPort = b.getInt();
        length = b.get() & 0xFF;
        bytes = readBytes(b, length);
        this.internalAddress = new String(bytes);
        int len = b.getShort() & 0xFFFF;
        // A zero data length leaves data null, not an empty array.
        if (len == 0) {
            this.data = null;
        } else {
            this.data = readBytes(b, len);
        }
    }

    private static byte[] readBytes(ByteBuffer b, int length) {
        // A length running past the buffer's end fails here, before any allocation, with the
        // BufferUnderflowException that MediationClient.tick catches.
        if (length > b.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        b.get(bytes, 0, length);
        return bytes;
    }

    public InetAddress getExposedInetAddress() throws UnknownHostException {
        // Resolved once and cached. getByName may perform a name lookup and throws
        // UnknownHostException when that fails.
        if (this.exposedInetAddress == null) {
            this.exposedInetAddress = InetAddress.getByName(this.exposedAddress);
        }
        return this.exposedInetAddress;
    }

    public InetAddress getInternalInetAddress() throws UnknownHostException {
        if (this.internalInetAddress == null) {
            this.internalInetAddress = InetAddress.getByName(this.internalAddress);
        }
        return this.internalInetAddress;
    }

    @Override
    public String toString() {
        return "MediationPeer{" +
                "hosting=" + hosting +
                ", peerId=" + peerId +
                ", internalPort=" + internalPort +
                ", internalAddress=" + internalAddress +
                ", exposedPort=" + exposedPort +
                ", exposedAddress='" + exposedAddress + '\'' +
                '}';
    }
}
