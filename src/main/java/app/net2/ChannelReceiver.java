/*
 * Runs a background thread that blocks on one datagram socket, parses each datagram into a
 * MessagePacket tagged with the sender's address, port and arrival time, and hands it to every
 * registered listener. Listeners are added and removed under the list's own lock. Packets are
 * delivered on the receiver thread while that lock is held. A malformed datagram is logged and
 * skipped. Any other I/O error ends the loop: listeners get onFailure only when the receiver was
 * not stopped on purpose, and then onClosed once the loop is left.
 */
package app.net2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.AppLog;

public class ChannelReceiver implements Runnable {

    private final List<ReceiverListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private final DatagramSocket socket;
    private boolean running;
    /**
     * Byte allowance. spend subtracts lengths, hasBudget needs at least 1500 left, and resetBudget
     * restores the full amount; for example, after 14,998,600 bytes are spent only 1,400 remain
     * and hasBudget turns false.
     */
    private int budget = 15_000_000;
    private long lastReceiveTime;

    /**
     * The thread starts before the constructor returns, so datagrams that arrive before any
     * listener is added are delivered to no one.
     */
    public ChannelReceiver(DatagramSocket socket) {
        this.socket = socket;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void addListener(ReceiverListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    protected void resetBudget() {
        budget = 15_000_000;
    }

    protected void spend(int length) {
        budget -= length;
    }

    public DatagramSocket getSocket() {
        return socket;
    }

    public boolean isRunning() {
        return running;
    }

    protected boolean hasBudget() {
        return budget >= 1500;
    }

    public void removeListener(ReceiverListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The flag is cleared before the socket is closed, so the IOException that unblocks receive is
     * seen with running false and is not reported as a failure.
     */
    public void stop() {
        running = false;
        socket.close();
    }

    @Override
    public void run() {
        running = true;
        // Datagrams longer than 2048 bytes are truncated by DatagramPacket, and the parser only
        // sees the first 2048.
        byte[] data = new byte[2048];
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
        while (running) {
            try {
                socket.receive(datagramPacket);
                lastReceiveTime = System.currentTimeMillis();
                buffer.clear();
                // Copies the whole backing array, not just getLength() bytes, so parsing is
                // bounded by the lengths encoded in the packet rather than by the datagram's size.
                buffer.put(datagramPacket.getData());
                buffer.flip();
                MessagePacket packet = new MessagePacket();
                packet.address = datagramPacket.getAddress();
                packet.port = datagramPacket.getPort();
                packet.receivedAt = System.currentTimeMillis();
                packet.readFrom(buffer);
                synchronized (listeners) {
                    for (ReceiverListener listener : listeners) {
                        listener.onPacket(packet);
                    }
                }
            } catch (BufferUnderflowException | NetworkException e) {
                AppLog.logger.error("[ChannelReceiver] invalid message", e);
            } catch (IOException e) {
                if (running && !socket.isClosed()) {
                    AppLog.logger.error("[ChannelReceiver] failed", e);
                    // Iterates a copy so a listener can remove itself from inside its callback
                    // without a ConcurrentModificationException.
                    for (ReceiverListener listener : new ArrayList<>(listeners)) {
                        listener.onFailure(e);
                    }
                }
                break;
            }
        }
        for (ReceiverListener listener : new ArrayList<>(listeners)) {
            listener.onClosed();
        }
    }

    public interface ReceiverListener {

        void onPacket(MessagePacket packet);

        void onClosed();

        void onFailure(IOException e);

    }

}
