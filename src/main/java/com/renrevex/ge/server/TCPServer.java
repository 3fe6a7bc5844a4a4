/*
 * Runs a non-blocking NIO TCP server from a polling loop: run calls render every interval
 * milliseconds and passes that interval in seconds as delta. While connectionRequired is set,
 * render opens the selector and listening channel, then accepts at most one pending client per
 * five-second window. Each accepted channel is wrapped in a ServerSocketMessenger attached to its
 * read key. Each tick renders every active client and drops inactive ones; stop ends the loop and
 * closes the channel.
 */
package com.renrevex.ge.server;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Serializers;
import com.renrevex.ge.messenger.Dispatchers;
import com.renrevex.ge.messenger.Messenger;
import com.renrevex.ge.messenger.types.ServerSocketMessenger;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

public class TCPServer implements Server {
	
	private final int port;
	
	private long interval;
	private boolean running;
	private Selector selector;
	private ServerSocketChannel socket;
	private final Dispatchers dispatchers;
	private final Serializers serializers;
	/**
	 * Set by the constructor and by run so that the next render opens the listening socket;
	 * cleared only after bind and registration succeed.
	 */
	private boolean connectionRequired;
	
	/**
	 * Seconds accumulated since the last accept attempt; with the default 10 ms interval each tick
	 * adds 0.01, so accept runs about every 500 ticks.
	 */
	private float acceptTimer;
	private final ArrayList<Messenger> clients;
	
	public TCPServer(int port, Serializers serializers, Dispatchers dispatchers) {
		this.port = port;
		this.serializers = serializers;
		this.dispatchers = dispatchers;
		
		clients = new ArrayList<Messenger>();
		connectionRequired = true;
		setInterval(10);
	}
	
	public boolean isServing() {
		return socket != null && socket.isOpen();
	}

	public void onClientConnected(Messenger client) {
	}

	public void onClientDisconnected(Messenger client) {
	}

	public void render(float delta) {
		if (connectionRequired) {
			try {
				selector = Selector.open();
				socket = ServerSocketChannel.open();
				socket.socket().bind(new InetSocketAddress(port));
				socket.configureBlocking(false);
				
				socket.register(selector, SelectionKey.OP_ACCEPT);
				
	            connectionRequired = false;
				
				Ge.log.i("Server Listening on port " + port);

			} catch (BindException e) {
				// The port is busy, so this closes the channel and selector just opened and waits
				// 10 s; connectionRequired stays true, so a later render retries the bind.
				Ge.log.e(e.getMessage() + " - Sleeping for 10s...");
				try {
					socket.close();
					selector.close();
				} catch (IOException ee) {
					ee.printStackTrace();
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ee) {
				}
			} catch (IOException e) {
				Ge.log.e("Unable to start server: " + e.getMessage() + " - Stopping...");
				// Any other startup failure ends the run loop.
				running = false;
				return;
			}
		}

		try {
			acceptTimer += delta;
			
			// new connections are only polled every 5 seconds
			if (acceptTimer > 5) {
				acceptTimer = 0;
				
				SocketChannel channel = socket.accept();
				
				if (channel != null) {
					Ge.log.i("Server - Client accepted: " + channel.socket().getInetAddress());
					channel.configureBlocking(false);
					SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
					ServerSocketMessenger client = new ServerSocketMessenger(key);
					client.setDispatchers(dispatchers);
					client.setSerializers(serializers);
					key.attach(client);
					clients.add(client);
					onClientConnected(client);
				}
			}
			
			for (int i = 0, n = clients.size(); i < n; i++) {
				Messenger client = clients.get(i);
				if (client.active) {
					client.render();
				} else {
					onClientDisconnected(client);
					// Stepping i and n back keeps the element shifted into slot i from being
					// skipped.
					clients.remove(i);
					n--;
					i--;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		running = true;
		connectionRequired = true;
		Ge.log.i("Server Starting...");
		
		while (running) {
			render(interval / 1000f);
			
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Ge.log.i("Server Stopped");
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void stop() {
		running = false;
		clients.clear();
		
		if (socket != null) {
			try {
				socket.close();
				selector.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			Ge.log.i("Server Closed");
		}
	}
	
}
