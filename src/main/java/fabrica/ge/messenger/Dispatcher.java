/*
 * Callback for one message type, given the messenger, the type number and the decoded data.
 */
package fabrica.ge.messenger;

public interface Dispatcher<T> {
	public void dispatch( Messenger messenger, int dataType, T data );
}
