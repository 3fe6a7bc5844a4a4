/*
 * Applies a character state update to the entity with that id and creates the entity first if it
 * is unseen; nothing happens before entities exist.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.core.api.state.CharState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class CharStateDispatcher implements Dispatcher<CharState> {

	@Override
	public void dispatch(Messenger messenger, int channelId, CharState msg) {
		if (C.entities != null) {

			C.entities.getOrCreate(msg.id).setCharState(msg);

		}

	}

}
