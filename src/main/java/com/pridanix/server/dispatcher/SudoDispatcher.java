/*
 * Runs a signed chat message as a console command after removing the first slash wherever it
 * occurs, so "/help" becomes "help". On a CommandException, the error text replaces the message
 * text and is sent to the sender's session as type 100.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class SudoDispatcher implements Dispatcher<ChatMessage> {

	@Override
	public void dispatch(Messenger messenger, int type, ChatMessage message) {

		if (S.isSigned(messenger, message.id, "SudoDispatcher")) {

			String command = message.text.replaceFirst("/", "");
			try {
				Ge.commander.execute(command);
			} catch (CommandException e) {
				message.text = e.getMessage();
				Session session = S.sessions.getByPlayerId(message.id);
				session.messenger.send(100, message);
			}
		}
	}

}
