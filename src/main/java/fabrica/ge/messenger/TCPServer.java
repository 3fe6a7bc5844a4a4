/*
 * Serves many clients from one thread with a non-blocking NIO selector. start binds the port,
 * registers the accept channel and runs this loop on a new thread; each accepted channel gets its
 * own Messenger, attached to its key and holding that key as socket data. Readable keys feed bytes
 * into the Messenger's read buffer and hand each complete message to the TCPListener; writable
 * keys flush frames queued by Messenger.send, whose listener restores write interest. stop closes
 * the selector, which ends the loop.
 */
package fabrica.ge.messenger;

import fabrica.ge.Ge;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class TCPServer implements Runnable {
	private boolean active;
	private final int port;

	private TCPListener listener;
	private Selector selector;
	private ServerSocketChannel socket;
	private Thread thread;

	/**
	 * Adding OP_WRITE back after the loop dropped it lets the queued frame be flushed; wakeup
	 * returns a blocked select so the change takes effect.
	 */
	private Messenger.Listener messengerListener = new Messenger.Listener() {
		@Override
		public void onSend( Messenger messenger, MessageToSend message ) {
			SelectionKey key = (SelectionKey)messenger.getSocketData();

			// A key canceled by disconnect is skipped, since interestOps would throw on it.
			if ( key.isValid() ) {
				key.interestOps( SelectionKey.OP_WRITE | SelectionKey.OP_READ );
				selector.wakeup();
			}
		}
	};


	public TCPServer( int port ) {
		this.port = port;
	}


	public TCPListener getListener() {
		return listener;
	}


	@Override
	public void run() {
		Ge.log.v( "TCPServer started" );

		main:
		while ( active ) {
			try {
				// Blocks until a key is ready, a send calls wakeup, or stop closes the selector.
				selector.select();

				Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();

				while ( keyIterator.hasNext() ) {
					SelectionKey key = keyIterator.next();
					// Cleared when the peer closes, so the write step below does not touch a
					// canceled key.
					boolean connected = true;

					try {
						// new client
						if ( key.isAcceptable() ) {
							ServerSocketChannel serverSocketChannel = (ServerSocketChannel)key.channel();
							SocketChannel clientChannel = serverSocketChannel.accept();
							clientChannel.configureBlocking( false );
							Messenger messenger = new Messenger();
							messenger.setListener( messengerListener );
							// The Messenger is the key's attachment and the key is its socket
							// data, so each can be reached from the other.
							messenger.setSocketData( clientChannel.register( selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ, messenger ) );
							if ( listener != null ) listener.onClientConnect( messenger );
							Ge.log.v( "TCPServer: accepted " + clientChannel );
						}

						// receive
						if ( key.isReadable() ) {
							SocketChannel channel = (SocketChannel)key.channel();
							Messenger messenger = (Messenger)key.attachment();
							ByteBuffer buffer = messenger.getReadBuffer();
							int read = channel.read( buffer );

							// One read may hold several frames or part of one; the loop drains
							// every complete frame and leaves the rest for the next read.
							if ( read > 0 ) {
								if ( listener != null ) {
									while ( true ) {
										MessageReceived message = messenger.processReadBuffer();

										if ( message != null ) {
											listener.onMessageReceived( message );
										} else {
											break;
										}
									}
								}
							}
							else if ( read < 0 ) {
								// A negative count means the peer closed its side.
								connected = false;
								disconnect( key );
							}
						}

						// send
						if ( connected && key.isWritable() ) {
							SocketChannel channel = (SocketChannel)key.channel();
							Messenger messenger = (Messenger)key.attachment();

							ByteBuffer buffer = messenger.processWriteBuffer();
							if ( buffer != null ) {
								((Buffer)buffer).flip();
								// A non-blocking write may take only part of the buffer; compact
								// keeps the rest for the next writable event.
								channel.write( buffer );
								buffer.compact();
							} else {
								// Nothing is left to send, so write interest is dropped to stop
								// the selector reporting an always-writable socket.
								key.interestOps( SelectionKey.OP_READ );
							}
						}
					}
					catch ( BufferOverflowException e ) { // read buffer overflow
						// The client stays connected here; the key is still removed below.
						if ( active ) Ge.log.e( "TCPServer error", e );
					}
					catch ( IOException e ) {
						// a reset connection or a message it can't read ends that client only
						if ( active ) Ge.log.e( "TCPServer error", e );
						disconnect( key );
					}

					// The selector never clears its selected set, so without removal the key would
					// be handled again after the next select.
					keyIterator.remove();
				}
			} catch ( IOException e ) {
				Ge.log.e( "TCPServer error", e );
			}
			catch ( ClosedSelectorException e ) {
				// Thrown once stop has closed the selector; this is the normal way out of the
				// loop.
				break main;
			}
		}

		Ge.log.v( "TCPServer stopped" );
	}


	/**
	 * The accept key has no Messenger attachment, so only client keys produce onClientDisconnect.
	 */
	private void disconnect( SelectionKey key ) {
		key.cancel();
		try {
			key.channel().close();
		} catch ( IOException e ) {
			Ge.log.e( "TCPServer error", e );
		}
		if ( listener != null && key.attachment() instanceof Messenger ) listener.onClientDisconnect( (Messenger)key.attachment() );
	}


	public void setListener( TCPListener listener ) {
		this.listener = listener;
	}


	/**
	 * Everything is opened on the calling thread, so a port already in use throws here rather than
	 * on the server thread.
	 */
	public void start() throws IOException {
		active = true;
		selector = Selector.open();
		socket = ServerSocketChannel.open();
		socket.socket().bind( new InetSocketAddress( port ) );
		socket.configureBlocking( false );
		socket.register( selector, SelectionKey.OP_ACCEPT );
		thread = new Thread( this );
		thread.start();
	}


	/**
	 * Closing the selector makes a blocked select end with ClosedSelectorException, which stops
	 * the loop.
	 */
	public void stop() {
		active = false;

		if ( socket != null ) {
			try {
				selector.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}

			try {
				socket.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}

			socket = null;
		}
	}

}
