/*
 * Sends the same UDP payload every five seconds so DiscoveryClient listeners can find this host.
 * init builds the packet from the level string's bytes in the default charset and binds a
 * broadcast-enabled socket on the port one below the target port. run repeats broadcast and sleep
 * until stop or close clears running, then closes the socket. getBroadcastAddress supplies a
 * destination address that can be passed to init.
 */
package com.renrevex.ge.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class DiscoveryServer implements Runnable {
	
	private static final int BROADCAST_RATE = 5000; /* milliseconds */
	private DatagramPacket packet;
	DatagramSocket socket;
	private volatile boolean running;
	
	/**
	 * Scans interfaces and their addresses in enumeration order and returns the first that is not
	 * loopback, is site-local and answers isReachable within 100 ms; returns null if none
	 * qualifies.
	 */
	@SuppressWarnings("rawtypes") private static InetAddress findLocalAddress() throws IOException {
		final Enumeration e = NetworkInterface.getNetworkInterfaces();
        while(e.hasMoreElements())
        {
            NetworkInterface n = (NetworkInterface) e.nextElement();
            final Enumeration ee = n.getInetAddresses();
            while (ee.hasMoreElements()) {
                final InetAddress i = (InetAddress) ee.nextElement();
                if (!i.isLoopbackAddress() && i.isSiteLocalAddress() && i.isReachable(100)) {
                	return i;
                }
            }
        }
		return null;
	}
	
    public static InetAddress getBroadcastAddress() throws IOException {
        // When no address qualifies, the local host's address is used instead.
        final InetAddress r = findLocalAddress();
        final InetAddress ip = null != r ? r : InetAddress.getLocalHost();
        // The interface's own broadcast address first; else the last byte set to 255.
        final NetworkInterface n = NetworkInterface.getByInetAddress(ip);
        if (n != null) {
            for (InterfaceAddress a : n.getInterfaceAddresses()) {
                if (ip.equals(a.getAddress()) && a.getBroadcast() != null) {
                    return a.getBroadcast();
                }
            }
        }
        final byte[] addr = ip.getAddress();
        final byte[] bc = new byte[addr.length];

        for (int i = 0; i < addr.length; i++) {
            if (i == addr.length - 1) {
                bc[i] = (byte) 255;
            } else {
                bc[i] = addr[i];
            }
        }
        return InetAddress.getByAddress(bc);
    }

	public void broadcast() {
		if (null != socket) {
			try {
				// A failed send is only printed, and the run loop tries again after the next
				// sleep.
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {
		running = false;
		if (null != socket) {
			socket.close();
			this.socket = null;
		}
	}
	
    public void init(InetAddress address, int port, String level) throws UnknownHostException, SocketException {
    	final byte[] data = level.getBytes();
		this.packet = new DatagramPacket(data, data.length, address, port);
		// A socket from an earlier init is kept; only the packet is rebuilt.
		if (socket == null) {
			this.socket = new DatagramSocket(port - 1);
			this.socket.setBroadcast(true);
		}
		running = true;
    }

	@Override public void run() {
		while (running) {
			broadcast();
			try {
				Thread.sleep(BROADCAST_RATE);
			} catch (InterruptedException e) {}
		}
		close();
	}

	/**
	 * Only clears the flag: run closes the socket after its current sleep ends, whereas close
	 * releases it at once.
	 */
	public void stop() {
		running = false;
	}
}
