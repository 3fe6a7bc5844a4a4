/*
 * Frames typed messages over a stream and keeps per-connection state for both transports. Each
 * frame is a 4-byte payload length, a 4-byte data type and the payload, converted through the
 * Serializers given to setSerializers, which must be set before any send or read. send queues
 * frames in output; a blocking transport drains them with write and parses with read, while the
 * TCPServer selector loop uses processWriteBuffer and processReadBuffer on the two 1 MB buffers
 * instead. The Listener lets the owner react whenever a message is queued.
 */
package fabrica.ge.messenger;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.Serializers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

// Connection wrapper with own data and send/receive methods
public class Messenger {
	public interface Listener {
		public void onSend( Messenger messenger, MessageToSend message );
	}

	private Object socketData;
	private Object userData;
	private Serializers serializers;

	private Listener listener;
	/**
	 * Unbounded and thread-safe, so send can be called from any thread while a writer thread takes
	 * from it.
	 */
	private LinkedBlockingQueue<MessageToSend> output = new LinkedBlockingQueue<MessageToSend>();

	/// write thread temporary buffer
	private final ByteBuffer writeBuffer = ByteBuffer.allocate( 1024*1024 );
	/**
	 * Stays in fill mode between calls: its position is the count of received bytes not yet parsed
	 * into messages.
	 */
	private final ByteBuffer readBuffer = ByteBuffer.allocate( 1024*1024 );


	/** @return internal read buffer */
	public ByteBuffer getReadBuffer() {
		return readBuffer;
	}


	/** @return raw socket data, automatically attached to this instance */
	public Object getSocketData() {
		return socketData;
	}


	/** @return user data attached to this instance */
	public Object getUserData() {
		return userData;
	}


	/**
	 * Returns one message per call, or null until a whole frame is buffered, so the caller loops
	 * until null. Example: a frame with length 10 is parsed only once position reaches 18; flip,
	 * skipping the length, reading type and payload, then compact moves any following bytes to the
	 * front and back to fill mode for the next call.
	 */
	protected final MessageReceived processReadBuffer() throws IOException {
		MessageReceived ret = null;

		// at least 4 bytes initialization read
		if ( readBuffer.position() > 4 ) {
			// get package length
			int length = readBuffer.getInt( 0 );
			// Rejects a length that could never fit, so a corrupt header fails now instead of
			// waiting forever for bytes the buffer can't hold.
			checkLength( length );

			// received a full package
			if ( readBuffer.position() >= 4 + 4 + length ) {
				// get data to deserialize NOTE: modifies the buffer
				((Buffer)readBuffer).flip();
				readBuffer.getInt();
				int dataType = readBuffer.getInt();

				byte[] data = new byte[length];
				readBuffer.get( data );
				readBuffer.compact();

				// deserialize and add to dispatch queue
				ret = deserialize( dataType, data );
			}
		}

		return ret;
	}


	/** @return buffer containing data to send to receiver or null if no data is available */
	protected final ByteBuffer processWriteBuffer() throws IOException {
		ByteBuffer ret;

		// Bytes left by an earlier partial channel write go out before the next message is framed;
		// the caller flips, writes and compacts, so the buffer is back in fill mode here.
		if ( writeBuffer.position() > 0 ) {
			ret = writeBuffer;
		}
		else if ( !output.isEmpty() ) {
			MessageToSend message = output.poll();
			writeBuffer.putInt( message.rawData.length );
			writeBuffer.putInt( message.dataType );
			writeBuffer.put( message.rawData );
			ret = writeBuffer;
		}
		else {
			ret = null;
		}

		return ret;
	}


	protected MessageReceived read( DataInputStream input ) throws IOException {
		int length = input.readInt();
		// Checked before allocating, so a bad header can't cause a huge or negative array.
		checkLength( length );
		int dataType = input.readInt();
		byte[] data = new byte[length];
		input.readFully( data );

		return deserialize( dataType, data );
	}


	/** An unknown data type is an IOException, which the connection handles as any read error */
	private MessageReceived deserialize( int dataType, byte[] data ) throws IOException {
		// Types outside 0 to 253 are refused before the lookup.
		Serializer<?> serializer = dataType >= 0 && dataType < 254 ? serializers.get( dataType ) : null;
		if ( serializer == null ) {
			throw new IOException( "Unknown message type: " + dataType );
		}
		return new MessageReceived( this, dataType, serializer.deserialize( data, 0 ) );
	}


	/** Package length must fit, with its 8 header bytes, in the read buffer */
	private void checkLength( int length ) throws IOException {
		if ( length < 0 || length > readBuffer.capacity() - 8 ) {
			throw new IOException( "Invalid package length: " + length );
		}
	}


	/**
	 * Blocks until a message is queued; an interrupt returns without writing, which is how
	 * TCPClient.stop frees its writer thread.
	 */
	protected final void write( DataOutputStream output ) throws IOException {
		try {
			MessageToSend message = this.output.take();
			output.writeInt( message.rawData.length );
			output.writeInt( message.dataType );
			output.write( message.rawData );
		} catch ( InterruptedException e ) {
		}
	}


	public final void send( int dataType, Object object ) {
		try {
			// Serialization runs on the caller's thread; the bytes are framed later by the
			// transport.
			byte[] data = serializers.get( dataType ).serialize( object );
			MessageToSend message = new MessageToSend( dataType, data );
			output.add( message );

			// For TCPServer this listener restores write interest and wakes the selector so the
			// queued message gets sent.
			if ( listener != null ) {
				listener.onSend( this, message );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void setListener( Listener listener ) {
		this.listener = listener;
	}

	public void setSerializers( Serializers serializers ) {
		this.serializers = serializers;
	}

	public void setSocketData( Object data ) {
		this.socketData = data;
	}

	public void setUserData( Object data ) {
		this.userData = data;
	}

}
