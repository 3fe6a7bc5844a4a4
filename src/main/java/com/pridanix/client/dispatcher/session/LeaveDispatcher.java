/*
 * Handles a character leaving: if it is the local player the whole session stops, otherwise that
 * character's entity is removed if it is known.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.session.Leave;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class LeaveDispatcher implements Dispatcher<Leave> {

	@Override
	public void dispatch(Messenger messenger, int channelId, Leave msg) {
		if (C.session != null) {

			if (msg.charId == C.playerId) {
				if (C.session != null) {
					C.session.stop();
				}

			} else {
				if (C.entities != null) {

					// Uses get, not getOrCreate, so a leave for a character never seen creates
					// nothing.
					Entity entity = C.entities.get(msg.charId);
					if (entity != null) {
						entity.remove();
					}

				}
			}

		}
	}

}
