/*
 * Listens for UDP announcements on one port and keeps a table of the servers heard, keyed by
 * sender address. init binds the socket and must come before run or receive; run then calls
 * receive repeatedly, and each read waits up to 8 seconds for a packet whose text is the server's
 * level. getServers copies only servers heard in the last 5 seconds, under the same lock receive
 * uses, so it can be called from another thread. stop clears the run flag and closes the socket,
 * which ends a waiting read.
 */
package fabrica.ge.discovery;

import fabrica.ge.Ge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** UDP based client for discovering servers on the same network. */
public class DiscoveryClient implements Runnable {
	DatagramSocket socket;

	private DatagramPacket packet;
	private int port;
	private volatile boolean running;
	/**
	 * A TreeMap keeps the entries ordered by address; entries are never removed, only filtered by
	 * age in getServers.
	 */
	private final Map<String, ServerInfo> servers = new TreeMap<String, ServerInfo>();


	/** Create socket on the specified port */
	private void connect() {
		// Closing an earlier socket first frees the port before it is bound again.
		if ( socket != null ) {
			socket.close();
			socket = null;
		}

		try {
			socket = new DatagramSocket( port );
			socket.setSoTimeout( 8000 );
		} catch ( SocketException e ) {
			Ge.log.e( "Unable to start socket: " + e.getMessage() );
			socket = null;
		}
	}


	/** Receieve a single packet from a server.
	 * @return server info or null if error occurs
	 */
	private ServerInfo read() {
		if ( socket != null ) {
			try {
				// Blocks up to the 8-second timeout; a timeout returns null, as does the error
				// raised when stop closes the socket.
				socket.receive( packet );
				String address = packet.getAddress().getHostAddress();
				// Only the received length is decoded, since the shared 1024-byte buffer can still
				// hold older bytes past it.
				String level = new String( packet.getData(), 0, packet.getLength() );
				return new ServerInfo( level, address );
			}
			catch ( SocketTimeoutException e ) {
				if ( running ) Ge.log.v( "Discovery (timeout): " + e.getMessage() );
			}
			catch ( IOException e ) {
				Ge.log.v( "Discovery (IOException): " + e.getMessage() );
			}
		}

		return null;
	}


	/** Close the socket and make the client unusable. Call init() to initialize it again */
	public void close() {
		if ( socket != null ) {
			socket.close();
			socket = null;
		}
	}


	/** @return a list of servers detected in the network */
	public ArrayList<ServerInfo> getServers() {
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();
		long now = System.currentTimeMillis();

		synchronized ( servers ) {
			for ( ServerInfo info : servers.values() ) {
				// An entry needs an announcement at least every 5 seconds to be listed;
				// DiscoveryServer sends one every 2.5 seconds.
				if ( now - info.lastPing < 5000 ) list.add( info );
			}
		}

		return list;
	}


	/** Initialize packet and socket to discover servers.
	 * @param discoveryPort port used by the server to broadcast its address
	 */
	public void init( int discoveryPort ) throws IOException {
		port = discoveryPort;
		byte[] buf = new byte[1024];
		packet = new DatagramPacket( buf, buf.length );
		running = true;
		connect();
	}


	/** updates the discovered servers array */
	public void receive() {
		if ( socket != null ) {
			ServerInfo info;
			// Up to ten reads per call, each possibly waiting 8 seconds; a server heard again
			// replaces its entry with a fresh timestamp.
			for ( int i = 0; i < 10; i++ ) {
				info = read();
				if ( info != null ) {
					info.lastPing = System.currentTimeMillis();
					synchronized ( servers ) {
						servers.put( info.address, info );
					}
				}
			}
		}
	}


	@Override
	public void run() {
		while ( running ) {
			receive();

			// Only without a socket: a read already waits for the next packet.
			if ( socket == null ) {
				try {
					Thread.sleep( 5000 );
				} catch ( InterruptedException e ) {
				}
			}
		}

		close();
	}


	public void stop() {
		running = false;
		close();
	}

}
