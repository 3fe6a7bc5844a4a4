/*
 * Runs the client side of a TCP game session. start opens the connection, and on connect a
 * JoinRequest carrying the token is sent. onJoin applies the JoinResponse, creating vision and
 * entities when authorized or recording lastError otherwise. Messages from the network thread are
 * only queued; render drains them through the client dispatchers, so handlers run on whichever
 * thread calls render. A disconnect posts onSessionStopped to the libGDX app thread with the
 * saveOnStop flag.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.Gdx;
import com.pridanix.client.C;
import com.pridanix.client.dispatcher.ClientDispatchers;
import com.pridanix.client.entity.Entities;
import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.assets.SharedAssets;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.MessageReceived;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.TCPClient;
import fabrica.ge.messenger.TCPListener;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameSession implements TCPListener {
	private final Dispatchers dispatchers = new ClientDispatchers();
	/**
	 * LinkedBlockingQueue is thread-safe, so the TCP thread can add messages while render polls.
	 */
	private Queue<MessageReceived> pendingMessages = new LinkedBlockingQueue<MessageReceived>();
	private final TCPClient tcpClient;
	public boolean active;
	public boolean saveOnStop;
	public byte lastCode;
	public String lastError;
	public final String host;
	public final String token;
	
	public GameSession(String host, int port, String token) {
		this.host = host;
		this.token = token;
		tcpClient = new TCPClient(C.messenger, host, port);
		tcpClient.setListener(this);
	}

	@Override
	public void onClientConnect(Messenger messenger) {
		JoinRequest token = new JoinRequest();
		token.token = this.token;
		// Sent as message type 1 through the shared C.messenger, the same messenger the TCPClient
		// was built with.
		C.messenger.send(1, token);
	}

	@Override
	public void onClientDisconnect(Messenger messenger) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				C.onSessionStopped(saveOnStop);
			}
		});
	}

	public void onJoin(JoinResponse response) {
		// Code 2 authorizes. Codes 1, 3 and 4 carry a message key that is translated into
		// lastError. Any other code stores a fixed text.
		lastCode = response.code;

		// if authorized initialize the game.
		if (response.code == 2) {
			Ge.log.s("Authorized to join the game char id: " + response.charId);

			C.userId = response.userId;
			C.playerId = response.charId;
			C.worldName = response.map;

			// The terrain of a world the client has not loaded yet comes from data/maps.
			try {
				if (!SharedAssets.terrains.containsKey(C.worldName)) {
					SharedAssets.loadTerrain(C.worldName);
				}
			} catch (IOException e) {
				Ge.log.e("No terrain for " + C.worldName + ": " + e.getMessage());
				lastError = e.getMessage();
				// Returning here skips setting active, so it keeps the false that start gave it,
				// and lastError holds the IO message. No vision or entities are created.
				return;
			}
			Terrain terrain = SharedAssets.terrains
					.get(C.worldName);
			C.vision = new Vision(terrain);
			C.entities = new Entities(terrain.size);

			active = true;
		} else {
			active = false;
			if (response.code == 4) {
				Ge.log.s("Failed to join, internal error: " + response.message);
				lastError = Ge.translate(response.message);
			} else if (response.code == 1) {
				Ge.log.s("Server is loading: " + response.message);
				lastError = Ge.translate(response.message);
			} else if (response.code == 3) {
				Ge.log.s("Access denied: " + response.message);
				lastError = Ge.translate(response.message);
			} else {
				Ge.log.s("Invalid response code: " + response.code);
				lastError = "Invalid response code";
			}
		}
	}

	@Override
	public void onMessageReceived(MessageReceived message) {
		pendingMessages.add(message);
	}

	public void render() {
		// Polls until the queue is empty, including messages added during the loop, so a burst is
		// handled in a single render call.
		while (!this.pendingMessages.isEmpty() ) {
			MessageReceived message = pendingMessages.poll();
			Dispatcher<Object> dispatcher = dispatchers.get(message.dataType);
			// A type the client has no dispatcher for is dropped.
			if (dispatcher == null) {
				Ge.log.v("No dispatcher for message type " + message.dataType);
				continue;
			}
			dispatcher.dispatch(message.messenger, message.dataType, message.data);
		}
	}

	public void start() {
		active = false;
		tcpClient.start();
	}

	public void stop() {
		active = false;
		tcpClient.stop();
	}
}
