/*
 * Contract for a server that runs on its own thread and reports clients connecting and
 * disconnecting.
 */
package fabrica.ge.server;

import fabrica.ge.messenger.Messenger;

public interface Server extends Runnable {
    void setInterval(long ms);
    void start();
    void stop();
    void onClientConnected(Messenger messenger);
    void onClientDisconnected(Messenger messenger);
}
