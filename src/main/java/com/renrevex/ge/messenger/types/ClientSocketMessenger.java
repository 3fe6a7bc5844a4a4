/*
 * Client end of a TCP link. Each render call opens a non-blocking channel to host:port when a
 * connection is needed, then reads and dispatches through SocketMessenger.read. After a failed
 * attempt, the next 1000 render calls are skipped before it tries again. Failures after connecting
 * go to onConnectionProblem, which closes the channel, marks a reconnect as needed and tells the
 * optional listener.
 */
package com.renrevex.ge.messenger.types;

import com.renrevex.ge.Ge;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Client socket messenger
 */
public class ClientSocketMessenger extends SocketMessenger {
	private boolean connectionRequired;
	private final String host;
	private final Listener listener;
	private final int port;
	/**
	 * Number of render calls still to skip before the next connection attempt.
	 */
	private int ticks;
	
	{
		connectionRequired = true;
	}
	
	public ClientSocketMessenger(String host, int port) {
		this(host, port, null);
	}
	
	public ClientSocketMessenger(String host, int port, Listener listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
	}
	
	@Override public void close() {
		if (socketChannel != null) {
			try {
				// Set before closing so that the next render reconnects.
				connectionRequired = true;
				socketChannel.close();
				socketChannel = null;
				Ge.log.v("Client disconnected");
			} catch (IOException e) {
				Ge.log.e("Client closing error", e);
			}
		}
	}
	
	@Override protected void onConnectionProblem(Exception e) {
		connectionRequired = true;
		if (socketChannel != null) {
			try {
				if (socketChannel.isOpen()) {
					socketChannel.close();
				}
			} catch (IOException e1) {}
			socketChannel = null;
		}
		Ge.log.e("Connection problem on " + host + ":" + port + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());
		if (listener != null) {
			listener.onConnectionError(e);
		}
	}

	@Override protected void onConnectionRequired() {
		connectionRequired = true;
	}
	
	@Override public void render() {
		if (ticks > 0) {
			ticks--;
			return;
		}
		if (connectionRequired) {
			try {
				if (socketChannel == null) {
					socketChannel = SocketChannel.open();
					socketChannel.configureBlocking(false);
					socketChannel.socket().setReceiveBufferSize(4096);
				}
				// The connect is non-blocking, but the loop below polls finishConnect every 500
				// ms, so render blocks its thread until the connection completes or fails.
				socketChannel.connect(new InetSocketAddress(host, port));
				while (!socketChannel.finishConnect()) {
					Thread.sleep(500);
				}
				Ge.log.v("Client connected to " + host + ":" + port);
				connectionRequired = false;
			} catch (Exception e) {
				Ge.log.e("Unable to connect to " + host + ":" + port + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());
				close();
				// Counted in render calls, not time: at 60 calls per second, 1000 calls is about
				// 17 seconds.
				ticks = 1000;
				return; // try again later
			}
		}
		read();
	}
	
	public static interface Listener {
		public void onConnectionError(Exception e);
	}
}
