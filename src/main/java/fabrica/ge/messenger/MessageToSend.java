/*
 * One serialized message with its type, waiting in a Messenger's output queue.
 */
package fabrica.ge.messenger;

public class MessageToSend {
	public int dataType;
	public byte[] rawData;


	public MessageToSend( int dataType, byte[] rawData ) {
		this.dataType = dataType;
		this.rawData = rawData;
	}

}
