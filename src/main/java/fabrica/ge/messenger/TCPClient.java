/*
 * Keeps a blocking TCP connection to host:port open with three threads sharing one Messenger.
 * start launches a Reader and a Writer that wait on their semaphores until a Connector thread
 * opens the socket and hands them its streams. The Reader decodes messages with Messenger.read and
 * passes them to the TCPListener; the Writer sends whatever Messenger.send queued. Any read or
 * write error clears that thread's stream and calls connect, which starts a new Connector only if
 * none is running, so the client keeps reconnecting until stop.
 */
package fabrica.ge.messenger;

import fabrica.ge.Ge;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPClient {
	private Socket socket;
	private String host;
	private int port;

	/**
	 * Run flag read by all four threads; cleared only by stop.
	 */
	private boolean active;
	private Messenger messenger;
	private TCPListener listener;

	/**
	 * Non-null while a connection attempt is running; guarded by the TCPClient monitor in connect
	 * and Connector.run.
	 */
	Connector connector;
	final Reader reader = new Reader();
	final Writer writer = new Writer();


	public TCPClient( Messenger messenger, String host, int port ) {
		this.messenger = messenger;
		this.host = host;
		this.port = port;
	}


	/**
	 * Synchronized so the reader and writer, failing together, start only one Connector between
	 * them.
	 */
	private synchronized void connect() {
		if ( connector == null ) {
			connector = new Connector();
			connector.start();
		}
	}


	private void disconnect() {
		if ( socket != null ) {
			try {
				socket.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}

			socket = null;
		}
	}


	public TCPListener getListener() {
		return listener;
	}


	public boolean isActive() {
		return active;
	}


	public boolean isConnected() {
		return active && socket != null && socket.isConnected();
	}


	/**
	 * True from start until the Connector opens a socket, and again after the Connector's
	 * disconnect clears it.
	 */
	public boolean isConnecting() {
		return active && socket == null;
	}


	public void setListener( TCPListener listener ) {
		this.listener = listener;
	}


	/**
	 * Runs once per instance: the reader and writer are single Thread objects, and a Java thread
	 * can be started only once.
	 */
	public void start() {
		if ( !active ) {
			active = true;
			reader.start();
			writer.start();
			connect();
		}
	}

	/**
	 * The interrupts wake threads waiting for a stream or blocked in Messenger.write; closing the
	 * socket makes a blocked read fail, and with active false the reader then leaves its loop.
	 */
	public void stop() {
		active = false;
		reader.interrupt();
		writer.interrupt();
		disconnect();
	}




	class Connector extends Thread {
		@Override
		public void run() {
			// Closes the old socket before retrying, so a broken connection is not left open
			// beside the new one.
			disconnect();

			Ge.log.v( "TCPClient: connecting..." );

			// Retries every second until a socket opens or stop clears active.
			while ( active ) {
				try {
					socket = new Socket( host, port );
					// Handing over the streams wakes the reader and writer waiting on their
					// semaphores.
					reader.setInputStream( socket.getInputStream() );
					writer.setOutputStream( socket.getOutputStream() );
					break;
				} catch ( Throwable e ) {
					e.printStackTrace();

					try {
						Thread.sleep( 1000 );
					} catch ( InterruptedException e1 ) {
					}
				}
			}

			Ge.log.v( "TCPClient: connected" );

			// Cleared under the same lock as connect, so a later failure can start a fresh
			// Connector.
			synchronized ( TCPClient.this ) {
				connector = null;
			}

			// Fires after every successful reconnection as well, not only the first.
			if ( listener != null && active ) {
				listener.onClientConnect( messenger );
			}
		}
	}




	class Reader extends Thread {
		volatile DataInputStream inputStream;
		final Object semaphore = new Object();

		@Override
		public void run() {
			Ge.log.v( "TCPClient: reader started" );

			while ( active ) {
				// wait for inputStream object if not set
				if ( inputStream == null ) {
					try {
						synchronized ( semaphore ) {
							while ( active && inputStream == null ) semaphore.wait();
						}
					} catch ( InterruptedException e ) {
						e.printStackTrace();
						break;
					}

					Ge.log.v( "TCPClient: reader stream created" );
				}

				if ( active && inputStream != null ) {
					try {
						MessageReceived m = messenger.read( inputStream );
						if ( m != null && listener != null ) {
							listener.onMessageReceived( m );
						}
					} catch ( IOException e ) {
						if ( active ) { // reflect disconnection
							e.printStackTrace();

							// reconnect, waiting for the new stream
							inputStream = null;
							// When both threads fail, the second call does nothing while the first
							// one's Connector is still running.
							connect();
						}
					}
				} else {
					break;
				}
			}

			Ge.log.v( "TCPClient: reader stopped" );

			// Fired once, when the reader leaves its loop after stop or an interrupt, not on each
			// reconnect.
			if ( listener != null ) {
				listener.onClientDisconnect( messenger );
			}
		}


		/**
		 * The stream is set before notify so the woken thread's loop condition sees it; only the
		 * one thread waiting on this semaphore is woken.
		 */
		public void setInputStream( InputStream stream ) {
			inputStream = new DataInputStream( stream );

			synchronized ( semaphore ) {
				semaphore.notify();
			}
		}
	}




	class Writer extends Thread {
		volatile DataOutputStream outputStream;
		final Object semaphore = new Object();

		@Override
		public void run() {
			Ge.log.v( "TCPClient: writer started" );

			while ( active ) {
				// wait for outputStream object if not set
				if ( outputStream == null ) {
					try {
						synchronized ( semaphore ) {
							while ( active && outputStream == null ) semaphore.wait();
						}
					} catch ( InterruptedException e ) {
						e.printStackTrace();
						break;
					}

					Ge.log.v( "TCPClient: writer stream created" );
				}

				if ( active && outputStream != null ) {
					try {
						// Waits in the queue until a message is sent, so the writer notices a dead
						// socket only on its next write.
						messenger.write( outputStream );
					} catch ( IOException e ) {
						// reconnect
						if ( active ) {
							outputStream = null;
							connect();
							e.printStackTrace();
						}
					}
				} else {
					Ge.log.v( "TCPClient: writer canceled" );
					break;
				}
			}

			Ge.log.v( "TCPClient: writer stopped" );
		}


		public void setOutputStream( OutputStream stream ) {
			outputStream = new DataOutputStream( stream );

			synchronized ( semaphore ) {
				semaphore.notify();
			}
		}

	}

}
