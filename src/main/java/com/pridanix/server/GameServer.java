/*
 * Accepts TCP clients for the game. Each new connection gets the shared serializers. When a client
 * that has a Session disconnects, it is removed from the session list and every remaining active
 * session gets a Leave on message type 2. Received messages are routed by their data type to the
 * matching handler in ServerDispatchers.
 */
package com.pridanix.server;

import com.pridanix.core.api.session.Leave;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.dispatcher.ServerDispatchers;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.MessageReceived;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.TCPListener;
import fabrica.ge.messenger.TCPServer;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Network callbacks only queue messages. render() dispatches them from the game loop, so handlers
 * run between world updates; with no game loop, the network thread dispatches them itself.
 */
public class GameServer extends TCPServer implements TCPListener {
	/**
	 * A blocking queue, since the network callback adds to it while the game thread polls it in
	 * render().
	 */
	private Queue<MessageReceived> pendingMessages = new LinkedBlockingQueue<MessageReceived>();

	private final GameSerializers serializers = new GameSerializers();
	private final ServerDispatchers dispatchers = new ServerDispatchers();

	public GameServer(int port) {
		super(port);
		// The server is its own listener, so the connect, disconnect and message callbacks below
		// are the ones that run.
		setListener(this);
	}

	@Override
	public void onClientConnect(Messenger messenger) {
		Ge.log.v("GameServer: connected");
		messenger.setSerializers(serializers);
	}

	@Override
	public void onClientDisconnect(Messenger messenger) {
		// A messenger whose user data is not a Session gets no Leave broadcast and no log line.
		Object object = messenger.getUserData();
		if (object instanceof Session) {
			Session user = (Session) object;
			S.sessions.leave(user.id);

			Leave leave = new Leave();
			leave.userId = user.id;
			leave.charId = user.player.id;
			for (Session session : S.sessions.active) {
				session.messenger.send(2, leave);
			}
			Ge.log.v("Player left: " + user.token);
		}
	}

	@Override
	public void onMessageReceived(MessageReceived message) {
		this.pendingMessages.add(message);
		if (S.game == null) {
			render();
		}
	}

	public void render() {
		while (this.pendingMessages.isEmpty() == false) {
			MessageReceived message = this.pendingMessages.poll();
			try {
				// The handler is looked up by the same data type that is passed on, so one handler
				// can serve several types.
				this.dispatchers.get(message.dataType).dispatch(message.messenger, message.dataType, message.data);
			} catch (Throwable t) {
				// A message that fails is logged and the rest are still dispatched.
				Ge.log.e("Unable to dispatch message type " + message.dataType, t);
			}
		}
	}
}
