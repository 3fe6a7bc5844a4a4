/*
 * Applies a pick state update to its entity and creates the entity if it is unseen; nothing
 * happens before entities exist.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.core.api.state.PickState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class PickStateDispatcher implements Dispatcher<PickState> {

	@Override
	public void dispatch(Messenger messenger, int channelId, PickState msg) {
		if (C.entities != null) {

			C.entities.getOrCreate(msg.id).setPickState(msg);

		}

	}

}
