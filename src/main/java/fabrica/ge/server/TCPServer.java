/*
 * Non-blocking TCP server running on its own thread: run calls render every interval milliseconds
 * until stop clears running. render binds the listening socket on its first pass, retrying every
 * 10 s while the port is taken. It then tries to accept a client about once a second, wraps each
 * one in a ServerSocketMessenger sharing the server's serializers and dispatchers, and renders
 * every client in turn. Clients whose messenger has gone inactive are reported through
 * onClientDisconnected and removed. The two callbacks are empty hooks.
 */
package fabrica.ge.server;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializers;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.types.ServerSocketMessenger;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

public class TCPServer implements Server {
    private final int port;

    private final Serializers serializers;
    private final Dispatchers dispatchers;

    /**
     * Used by the server thread; stop also clears it.
     */
    private final ArrayList<Messenger> clients;

    private Thread thread;
    private Selector selector;
    private ServerSocketChannel socket;

    /**
     * Sleep between render passes, in milliseconds.
     */
    private long interval;
    /**
     * Seconds left until the next accept attempt; it starts at zero, so the first pass accepts.
     */
    private float acceptTimer;

    private boolean running;
    /**
     * Stays true until the listening socket is bound.
     */
    private boolean connectionRequired;

    public TCPServer(int port, Serializers serializers, Dispatchers dispatchers) {
        this.port = port;
        this.serializers = serializers;
        this.dispatchers = dispatchers;
        this.clients = new ArrayList<>();

        connectionRequired = true;
        // Defaults to 10 ms between passes.
        setInterval(10);
    }

    @Override
    public void setInterval(long ms) {
        interval = ms;
    }

    @Override
    public void start() {
        // thread is non-null from start until run finishes, so a second start is refused while the
        // server runs.
        if (thread != null) {
            Ge.log.e("TCP server trying to start another thread");
        } else {
            thread = new Thread(this, "TCPServerThread");
            thread.start();
        }
    }

    @Override
    public void stop() {
        // run exits after its current sleep; closing the socket and selector here stops new
        // accepts immediately.
        running = false;
        clients.clear();

        if (socket != null) {
            try {
                socket.close();
                selector.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Ge.log.i("Server Closed");
        }
    }

    @Override
    public void run() {
        running = true;
        // Reset so that a server restarted after stop binds again.
        connectionRequired = true;

        Ge.log.i("Server Starting...");

        while (running) {
            render();

            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        thread = null;

        Ge.log.i("Server Stopped");
    }

    private void render() {
        if (connectionRequired) {
            try {
                selector = Selector.open();
                socket = ServerSocketChannel.open();

                socket.socket().bind(new InetSocketAddress(port));
                socket.configureBlocking(false);
                socket.register(selector, SelectionKey.OP_ACCEPT);

                connectionRequired = false;
                Ge.log.i("Server Listening on port " + port);
            } catch (BindException e) {
                Ge.log.e(e.getMessage() + " - Sleeping for 10s...");
                try {
                    // Both were opened before the bind failed and are closed so the next pass
                    // opens fresh ones.
                    socket.close();
                    selector.close();
                } catch (IOException ignore) {
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ignore) {
                }
                // The socket is not bound yet; retry binding on the next pass
                return;
            } catch (IOException e) {
                Ge.log.e("Unable to start server: " + e.getMessage() + " - Stopping...");
                // Any other I/O failure ends the run loop instead of retrying.
                running = false;
                return;
            }
        }

        try {
            // With interval 10, each pass subtracts 0.01, so after a reset to 1 the timer goes
            // negative again after about 100 passes, roughly one second of sleep.
            acceptTimer -= (interval / 1000f);
            if (acceptTimer < 0) {
                acceptTimer = 1f;

                // The channel is non-blocking, so accept returns null when no client is waiting.
                SocketChannel client = socket.accept();
                if (client != null) {
                    Ge.log.i("Server - Client accepted: " + client.socket().getInetAddress());

                    // Accept client
                    client.configureBlocking(false);
                    SelectionKey key = client.register(selector, SelectionKey.OP_READ);
                    ServerSocketMessenger messenger = new ServerSocketMessenger(key);
                    messenger.setDispatchers(dispatchers);
                    messenger.setSerializers(serializers);
                    // Attaching the messenger lets code holding the selection key reach its
                    // client.
                    key.attach(messenger);
                    clients.add(messenger);
                    onClientConnected(messenger);
                }
            }

            // Read from clients
            for (int i = 0; i < clients.size(); i++) {
                Messenger messenger = clients.get(i);
                // A client rendered while its connection is down clears active, so a later pass
                // removes it here.
                if (messenger.active) {
                    messenger.render(); // Also renders messages
                } else {
                    onClientDisconnected(messenger);

                    clients.remove(i);
                    // Step back so the element shifted into slot i is not skipped.
                    i--;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClientConnected(Messenger messenger) {

    }

    @Override
    public void onClientDisconnected(Messenger messenger) {

    }
}
