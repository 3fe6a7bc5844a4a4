/*
 * Logs a non-empty server notice with the prefix "Server: "; null or empty text is dropped
 * silently.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.core.api.chat.ChatMessage;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class SudoDispatcher implements Dispatcher<ChatMessage> {

	@Override
	public void dispatch(Messenger messenger, int channelId, ChatMessage msg) {

		if (msg.text != null && msg.text.length() > 0) {
			Ge.log.s("Server: " + msg.text);
		}

	}

}
