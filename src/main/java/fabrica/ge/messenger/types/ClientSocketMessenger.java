/*
 * Client end of a socket connection. render, called repeatedly by the caller, starts a background
 * thread running run when none is alive, and otherwise dispatches messages already received. run
 * opens a non-blocking channel, connects, then reads every 16 ms until the channel is dropped.
 * Connection errors reported by the base class close the channel, raise the reconnect flag and
 * notify the optional listener. After a failed connect, the next 1000 run calls return at once
 * before another attempt is made.
 */
package fabrica.ge.messenger.types;

import fabrica.ge.Ge;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class ClientSocketMessenger extends SocketMessenger implements Runnable {
    private Thread thread;

    /**
     * Starts true so the first run connects, and is set again whenever the channel is dropped.
     */
    private boolean connectionRequired = true;
    /**
     * Number of run calls still to skip after a failed connect.
     */
    private int ticks;

    private final String host;
    private final int port;

    /**
     * Null when built with the two-argument constructor, so it is checked before each use.
     */
    private final Listener listener;

    public ClientSocketMessenger(String host, int port, Listener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    public ClientSocketMessenger(String host, int port) {
        this(host, port, null);
    }

    @Override
    protected void onConnectionProblem(Exception e) {
        connectionRequired = true;

        // Closing and nulling the channel ends the read loop in run and makes the next run open a
        // fresh channel.
        if (socketChannel != null) {
            try {
                if (socketChannel.isOpen())
                    socketChannel.close();
            } catch (IOException ignored) {
            }
            socketChannel = null;
        }

        Ge.log.e("Connection problem on " + host + ":" + port + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());

        if (listener != null)
            listener.onConnectionError(e);
    }

    @Override
    protected void onConnectionRequired() {
        connectionRequired = true;
    }

    @Override
    public void run() {
        Ge.log.i("Client socket started");

        // Each skipped call uses one tick; with ticks set to 1000 after a failure, the next 1000
        // calls return here without connecting.
        if (ticks > 0) {
            ticks--;
            return;
        }

        if (this.connectionRequired) {
            try {
                if (socketChannel == null) {
                    socketChannel = SocketChannel.open();

                    socketChannel.configureBlocking(false);
                    socketChannel.socket().setReceiveBufferSize(8192);
                }

                // The channel is non-blocking, so connect may return before the connection
                // completes; finishConnect is then polled every 100 ms.
                socketChannel.connect(new InetSocketAddress(host, port));

                while (!socketChannel.finishConnect()) {
                    Thread.sleep(100);
                }

                Ge.log.v("Client connected to " + host + ":" + port);

                connectionRequired = false;
            } catch (Exception e) {
                Ge.log.e("Unable to connect to " + host + ":" + port + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());
                if (socketChannel != null) {
                    try {
                        socketChannel.close();
                    } catch (IOException ignored) {
                    }
                    socketChannel = null;
                }
                // The thread ends after this return, and each later render starts a new one that
                // only counts down until the delay runs out.
                ticks = 1000;
                return;
            }
        }

        // Runs until onConnectionProblem or close nulls the channel; the thread then ends, and the
        // next render starts another.
        while (socketChannel != null) {
            read();

            try {
                Thread.sleep(16L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Ge.log.i("Client socket stopped");
    }

    @Override
    public void render() {
        // A call with no live network thread starts one; other calls dispatch queued messages.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        } else {
            dispatch();
        }
    }

    @Override
    public void close() {
        if (socketChannel != null) {
            try {
                // Set before closing so that a later run reconnects.
                connectionRequired = true;
                socketChannel.close();
                socketChannel = null;
                Ge.log.v("Client disconnected");
            } catch (IOException e) {
                Ge.log.e("Client closing error", e);
            }
        }
    }

    public interface Listener {
        void onConnectionError(Exception e);
    }
}
