/*
 * In-process messenger with no socket: send hands data straight to the server-side dispatcher
 * registered for its type, passing an inner messenger as the sender. Anything the server sends
 * through that inner messenger is dispatched on this messenger, so replies come back without
 * serialization.
 */
package fabrica.ge.messenger.types;

import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.Messenger;

public class LocalMessenger extends Messenger {
    private Dispatchers serverDispatchers;
    private Messenger response;

    public LocalMessenger(Dispatchers serverDispatchers) {
        this.serverDispatchers = serverDispatchers;

        this.response = new Messenger() {
            @Override
            public void send(int dataType, Object data) {
                LocalMessenger.this.dispatch(dataType, data);
            }

            @Override
            public void close() {
            }

            @Override
            public void render() {
            }
        };
    }

    @Override
    public void send(int dataType, Object data) {
        serverDispatchers.get(dataType).dispatcher.dispatch(response, dataType, data);
    }

    @Override
    public void close() {

    }

    @Override
    public void render() {

    }
}
