/*
 * Announces this machine to DiscoveryClient instances by broadcasting the level string over UDP
 * every 2.5 seconds on its own thread. The constructor prepares one packet per target, either the
 * given broadcast address or one derived from each private, reachable interface address, and binds
 * the sending socket; any failure there is printed and leaves the server not running, so run ends
 * at once. startServer starts the thread; stopServer lets the loop finish after its current sleep,
 * while close stops it and closes the socket at once.
 */
package fabrica.ge.discovery;

import fabrica.ge.Ge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** Simple server to broadcast its address to discovery clients. */
public class DiscoveryServer extends Thread {
	/**
	 * Built once in the constructor and resent unchanged, so the level can't change after
	 * construction.
	 */
	private final List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
	private DatagramSocket socket;
	private volatile boolean running;


	/** Initialize server and socket */
	public DiscoveryServer( int discoveryPort, String level ) {
		this( discoveryPort, level, null );
	}


	/** Initialize server and socket, announcing to broadcastAddress only when it is set */
	public DiscoveryServer( int discoveryPort, String level, InetAddress broadcastAddress ) {
		try {
			// get broadcast host addresses
			List<InetAddress> hosts = broadcastAddress != null ? Collections.singletonList( broadcastAddress ) : initBroadcastAddresses();
			// Encoded with the platform charset, the same one DiscoveryClient uses to decode it.
			byte[] buffer = level.getBytes();

			// create broadcast packets
			for ( InetAddress host : hosts ) {
				packets.add( new DatagramPacket( buffer, buffer.length, host, discoveryPort ) );
			}

			// create socket
			socket = new DatagramSocket( discoveryPort - 1 );
			socket.setBroadcast( true );
			running = true;
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
	}


	/** @return list of broadcast addresses for each interface */
	private List<InetAddress> initBroadcastAddresses() throws IOException {
		List<InetAddress> addresses = new ArrayList<InetAddress>();

		Enumeration< NetworkInterface > interfaces = NetworkInterface.getNetworkInterfaces();

		while ( interfaces.hasMoreElements() ) {
			NetworkInterface networkInterface = interfaces.nextElement();

			Enumeration< InetAddress > inetAddresses = networkInterface.getInetAddresses();

			while ( inetAddresses.hasMoreElements() ) {
				InetAddress inetAddress = inetAddresses.nextElement();
				// Only site-local, non-loopback addresses that answer within 100 ms are used, so
				// the scan can take up to 100 ms per address.
				if ( !inetAddress.isLoopbackAddress() &&
						 ( inetAddress.isSiteLocalAddress() &&
							 inetAddress.isReachable( 100 ) ) ) {
					addresses.add( toBroadcastAddress( inetAddress ) );
				}
			}
		}

		return addresses;
	}


	/** @return the interface's broadcast address, else the given address with its last byte set to 255 */
	private InetAddress toBroadcastAddress( InetAddress inetAddress ) throws IOException {
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress( inetAddress );
		if ( networkInterface != null ) {
			for ( InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses() ) {
				// Matching the exact address picks the broadcast of that address's own subnet,
				// since an interface can carry several addresses.
				if ( inetAddress.equals( interfaceAddress.getAddress() ) && interfaceAddress.getBroadcast() != null ) {
					return interfaceAddress.getBroadcast();
				}
			}
		}
		// The fallback turns a four-byte address a.b.c.d into a.b.c.255, which assumes a 24-bit
		// network prefix.
		byte[] originalAddressBytes = inetAddress.getAddress();
		byte[] broadcastAddressBytes = new byte[originalAddressBytes.length];
		for ( int i = 0; i < originalAddressBytes.length; i++ ) {
			if ( i == originalAddressBytes.length - 1 ) {
				broadcastAddressBytes[i] = (byte) 255;
			} else {
				broadcastAddressBytes[i] = originalAddressBytes[i];
			}
		}
		return InetAddress.getByAddress( broadcastAddressBytes );
	}


	/** Stop server and make it unsuable. Create a new instance to restart */
	public void close() {
		running = false;
		if ( socket != null ) {
			socket.close();
			socket = null;
		}
	}


	@Override
	public void run() {
		Ge.log.v( "Discovery server started" );

		while ( running ) {
			try {
				if ( socket != null ) {
					// A failed send ends the round early and skips its sleep, so the next round
					// starts at once.
					for ( DatagramPacket packet : packets )  {
					socket.send( packet );
					}
				}
				Thread.sleep( 2500 );
			} catch ( IOException e ) {
				e.printStackTrace();
			} catch ( InterruptedException e ) {
			}
		}

		close();
		Ge.log.v( "Discovery server stopped" );
	}


	/** Start broadcasting to discovery clients in a separate thread */
	public void startServer() {
		start();
	}


	/** Stop broadcasting */
	public void stopServer() {
		// Only clears the flag: the loop ends after its current sleep and then closes the socket.
		running = false;
	}

}
