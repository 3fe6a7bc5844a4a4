/*
 * Encodes the ping a client sends to the mediation server. The fields are a hosting byte, an int
 * internalPort, a one-byte-length-prefixed address, an int connectToPeerId, and a 16-bit data
 * length followed by the data.
 */
package app.mediation;

import java.nio.ByteBuffer;

public class MediationPing {
    
    public boolean hosting;
    public int internalPort, connectToPeerId;
    public String internalAddress;
    public byte[] data;
    
    public MediationPing() {
        super();
    }
    
    public void write(ByteBuffer b) {
        b.put((byte)(this.hosting ? 1 : 0));
        b.putInt(this.internalPort);
        final byte[] bytes = this.internalAddress.getBytes();
        b.put((byte)bytes.length);
        b.put(bytes);
        b.putInt(this.connectToPeerId);
        // Null data is written as a zero length with no bytes after it.
        if (this.data == null) {
            b.putShort((short)0);
        } else {
            b.putShort((short)this.data.length);
            b.put(this.data);
        }
    }

    @Override
    public String toString() {
        return "MediationPing{" +
                "hosting=" + hosting +
                ", internalPort=" + internalPort +
                ", internalAddress=" + internalAddress +
                ", connectToPeerId=" + connectToPeerId +
                '}';
    }
}
