/*
 * Connection and message callbacks, called on the client's or the server's network threads.
 */
package fabrica.ge.messenger;

public interface TCPListener {
	public void onClientConnect( Messenger messenger );
	public void onClientDisconnect( Messenger messenger );
	public void onMessageReceived( MessageReceived message );
}
