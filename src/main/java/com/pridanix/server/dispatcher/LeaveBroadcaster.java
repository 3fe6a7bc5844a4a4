/*
 * Handles a player leaving. After the signature check on charId, the leave is accepted only if a
 * session exists for userId and belongs to this messenger; it is then forwarded to all active
 * sessions and the session is removed.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.session.Leave;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class LeaveBroadcaster implements Dispatcher<Leave> {

	@Override
	public void dispatch(Messenger messenger, int type, Leave message) {
		if (S.isSigned(messenger, message.charId, null)) {

			Session session = S.sessions.get(message.userId);
			if (session == null || session.messenger != messenger) {
				return;
			}

			for (int i = 0; i < S.sessions.active.length; i++) {
				S.sessions.active[i].messenger.send(type, message);
			}

			Ge.log.v("Player left: " + session.token);
			S.sessions.leave(message.userId);
		}
	}
}
