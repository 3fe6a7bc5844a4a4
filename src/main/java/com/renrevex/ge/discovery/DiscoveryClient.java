/*
 * Listens on a UDP port for announcement datagrams and keeps the latest one from each sending
 * host, keyed by its address. init must run first: it creates the 1024-byte receive packet, sets
 * running and opens the socket through connect. run then repeats receive followed by a five-second
 * sleep until stop clears running. Each receive empties the map and makes ten reads, each waiting
 * up to eight seconds. getServers copies the entries whose lastPing is under five seconds old,
 * locking the same map that receive fills.
 */
package com.renrevex.ge.discovery;

import com.renrevex.ge.Ge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DiscoveryClient implements Runnable {
	
	private static final int LISTEN_RATE = 5000; /* milliseconds */
	private static final int MESSAGE_TIMEOUT = 8000; /* milliseconds */
	/**
	 * Keyed by host address, so a host heard twice in one pass keeps only its latest message;
	 * every access synchronizes on the map itself because getServers runs on another thread.
	 */
	private final Map<String,ServerInfo> servers = new TreeMap<String,ServerInfo>();
	private DatagramPacket packet;
	private int port;
	DatagramSocket socket;
	private volatile boolean running;
	
	/**
	 * Any previous socket is closed before binding again; if binding fails, socket stays null and
	 * read and receive then return without doing anything.
	 */
	private void connect() {
		if (null != socket) {
			socket.close();
			socket = null;
		}
		try {
			socket = new DatagramSocket(port);
			socket.setSoTimeout(MESSAGE_TIMEOUT);
		} catch (SocketException e) {
			Ge.log.e("Unable to start socket: " + e.getMessage());
			socket = null;
		}
	}
	
	private ServerInfo read() {
		if (null != socket) {
			try {
				socket.receive(packet);
				String msg = new String(packet.getData(), 0, packet.getLength());
				return new ServerInfo(msg, packet.getAddress().getHostAddress());
			} catch (SocketTimeoutException e) {
				// Timeouts are logged only while running, so the timeout that follows stop is not
				// logged.
				if (running) {
					Ge.log.v("Discovery (timeout): " + e.getMessage());
				}
			} catch (IOException e) {
				Ge.log.v("Discovery (IOException): " + e.getMessage());
			}
		}
		return null;
	}

	public void close() {
		if (null != socket) {
			socket.close();
			this.socket = null;
		}
	}
	
    public ArrayList<ServerInfo> getServers() {
    	final ArrayList<ServerInfo> s = new ArrayList<ServerInfo>();
    	long now = System.currentTimeMillis();
		synchronized (servers) {
			for (ServerInfo info : servers.values()) {
				// With the five-second window, an entry stamped 3000 ms ago is returned and one
				// stamped 5000 ms ago is not.
				if (now - info.lastPing < LISTEN_RATE) {
					s.add(info);
				}
			}
		}
		return s;
    }
    
    public void init(int port) throws IOException {
		this.port = port;

    	byte[] buffer = new byte[1024];
		this.packet = new DatagramPacket(buffer, buffer.length);
		running = true;
		connect();
    }
	
	public void receive() {
		// The map is emptied before reading starts, so for most of a pass getServers sees only
		// hosts heard so far in that pass.
		synchronized (servers) { servers.clear(); }
		if (null == socket) {
			return;
		}
		// A pass ends after ten read attempts whether or not they succeed, so one pass can block
		// for up to 80 seconds.
		for (int i=0; i<10; i++) {
			ServerInfo info = read();
			if (null != info) {
				info.lastPing = System.currentTimeMillis();
				synchronized (servers) { servers.put(info.address, info); }
			}
		}
	}

	@Override public void run() {
		while (running) {
			receive();
			try {
				Thread.sleep(LISTEN_RATE);
			} catch (InterruptedException e) {}
		}
		close();
	}

	public void stop() {
		running = false;
		close();
	}
}
