/*
 * Server end of one accepted connection, built from its selection key. While connected, render
 * reads and dispatches messages. close, a read failure or end of stream only clears connected; the
 * next render then cancels the key, closes the channel and sets active to false.
 */
package com.renrevex.ge.messenger.types;

import com.renrevex.ge.Ge;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Socket messenger allows remote communications
 */
public class ServerSocketMessenger extends SocketMessenger {
	private final SelectionKey key;
	private InetAddress address;
	private boolean connected;

	{		
		connected = true;
	}
	
	public ServerSocketMessenger(SelectionKey key) {
		this.key = key;
		socketChannel = (SocketChannel) key.channel();
		address = socketChannel.socket().getInetAddress();
	}

	@Override public void close() {
		connected = false;
	}
	
	@Override protected void onConnectionProblem(Exception e) {
		connected = false;
	}

	@Override protected void onConnectionRequired() {
		connected = false;
	}
	
	@Override public void render() {
		if (connected) {
			// Reset to true on every render while the connection is up.
			active = true;
			try {
				read();
			} catch (Throwable e) {
				Ge.log.e("Server error: " + e.getClass().getName() + ": " + e.getMessage());
				e.printStackTrace();
				connected = false;
			}
		} else {
			key.cancel();
			try {
				socketChannel.close();
			} catch (IOException e) {
				Ge.log.e("Server error: " + e.getClass().getName() + ": " + e.getMessage());
			}
			Ge.log.v("Server - Client disconnected: " + this.address);
			active = false;
		}
	}
}
