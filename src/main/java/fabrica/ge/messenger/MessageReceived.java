/*
 * Immutable result of decoding one frame: its source Messenger, data type and deserialized object.
 */
package fabrica.ge.messenger;

public class MessageReceived {
	public final Messenger messenger;
	public final int dataType;
	public final Object data;


	public MessageReceived( Messenger messenger, int dataType, Object data ) {
		this.messenger = messenger;
		this.dataType = dataType;
		this.data = data;
	}

}
