/*
 * One accepted client connection on the server side, wrapping the channel held by a selector key.
 * Each render either reads and dispatches incoming data or, once the connection is flagged down,
 * cancels the key, closes the channel and clears active so the server loop drops it. Errors and
 * close only clear the connected flag, and teardown waits for the next render.
 */
package fabrica.ge.messenger.types;

import fabrica.ge.Ge;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class ServerSocketMessenger extends SocketMessenger {
    private final SelectionKey key;
    /**
     * Captured at construction so it can still be logged after the channel is closed.
     */
    private InetAddress address;
    private boolean connected;

    public ServerSocketMessenger(SelectionKey key) {
        this.key = key;
        this.socketChannel = (SocketChannel) key.channel();
        this.address = socketChannel.socket().getInetAddress();
        this.connected = true;
    }

    @Override
    protected void onConnectionProblem(Exception e) {
        connected = false;
    }

    @Override
    protected void onConnectionRequired() {
        connected = false;
    }

    @Override
    public void render() {
        if (connected) {
            active = true;

            try {
                read();
                dispatch();
            } catch (Throwable e) {
                Ge.log.e("Server error: " + e.getClass().getName() + ": " + e.getMessage());
                e.printStackTrace();

                // Anything escaping read or dispatch marks the client for teardown on the next
                // render.
                connected = false;
            }
        } else {
            key.cancel();
            try {
                socketChannel.close();
            } catch (IOException e) {
                Ge.log.e("Server error: " + e.getClass().getName() + ": " + e.getMessage());
            }
            Ge.log.v("Server - Client disconnected: " + address);
            active = false;
        }
    }

    @Override
    public void close() {
        connected = false;
    }
}
