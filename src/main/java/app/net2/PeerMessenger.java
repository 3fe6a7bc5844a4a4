/*
 * Binds a Messenger to one connection so handlers can reply without knowing its id; each call
 * forwards to the Messenger with the connection's id, and its int argument serves as the message
 * type.
 */
package app.net2;

public class PeerMessenger implements MessageSink {

    private final Messenger messenger;
    private final Connection connection;

    public PeerMessenger(Messenger messenger, Connection connection) {
        this.messenger = messenger;
        this.connection = connection;
    }

    @Override
    public <T> void sendReliable(int type, T message) {
        messenger.sendReliable(connection.getId(), type, message);
    }

    @Override
    public <T> void sendUnreliable(int type, T message) {
        messenger.sendUnreliable(connection.getId(), type, message);
    }

}
