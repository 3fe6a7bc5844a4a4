/*
 * Runs chat text as a server command for moderators. A signed message loses its first slash, and
 * the sender's session token is checked against the user data. A moderator's command goes to the
 * commander, while a refusal or failed command returns to the sender as message type 100.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

import java.io.IOException;

public class SudoDispatcher implements Dispatcher<ChatMessage> {

	@Override
	public void dispatch(Messenger messenger, int type, ChatMessage message) {

		if (S.isSigned(messenger, message.id, "SudoDispatcher")) {

			// replaceFirst takes a regex, and "/" matches the first slash anywhere, so "/kick 5"
			// becomes "kick 5".
			String command = message.text.replaceFirst("/", "");
			try {
				// Denial is thrown as CommandException so it reaches the sender by the same reply
				// path as a failed command.
				if (!isModerator(message.id))
					throw new CommandException("Access denied: " + command);
				Ge.commander.execute(command);
			} catch (CommandException e) {
				// The incoming message is reused for the reply, keeping its id and replacing its
				// text.
				message.text = e.getMessage();
				Session session = S.sessions.getByPlayerId(message.id);
				session.messenger.send(100, message);
			}
		}
	}

	/**
	 * Only a moderator in users.data runs server commands through chat.
	 */
	private boolean isModerator(int playerId) {
		UserDao users = UserDao.create(S.directoryData);
		try {
			users.open();
			User user = users.find(S.sessions.getByPlayerId(playerId).token);
			// A missing user or any other role counts as not a moderator.
			return user != null && user.role == User.ROLE_MODERATOR;
		} catch (IOException e) {
			// An unreadable user store denies access instead of failing the dispatch.
			return false;
		} finally {
			users.close();
		}
	}

}
