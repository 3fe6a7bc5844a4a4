/*
 * Relays a signed chat message unchanged, under its own type, to every active session including
 * the sender's, and logs it with the sender's token.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ChatBroadcaster implements Dispatcher<ChatMessage> {

	@Override
	public void dispatch(Messenger messenger, int type, ChatMessage message) {

		if (S.isSigned(messenger, message.id, "ChatBroadcaster")) {
			for (int i = 0; i < S.sessions.active.length; i++) {
				Session session = S.sessions.active[i];
				session.messenger.send(type, message);
			}
			// Reads the sender's token by casting the messenger's user data to Session.
			Ge.log.s("Message from " + ((Session) messenger.getUserData()).token + ": " + message.text);
		}
	}

}
