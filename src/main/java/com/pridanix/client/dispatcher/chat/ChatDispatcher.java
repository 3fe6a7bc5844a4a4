/*
 * Writes incoming chat to the log as "<name> says: <text>", using the name of the sender's entity.
 */
package com.pridanix.client.dispatcher.chat;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.chat.ChatMessage;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ChatDispatcher implements Dispatcher<ChatMessage> {

	@Override
	public void dispatch(Messenger messenger, int channelId, ChatMessage msg) {
		Entity entity = C.entities.getOrCreate(msg.id);

		// Falls back to the raw sender id when no entity is returned.
		if (entity != null) {
			Ge.log.s(entity.name + " says: " + msg.text);
		} else {
			Ge.log.s(msg.id + " says: " + msg.text);
		}
	}

}
