/*
 * Applies a life state update to the entity with that id and creates the entity if it is unseen;
 * updates are ignored until entities exist.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.state.LifeState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class LifeStateDispatcher implements Dispatcher<LifeState> {

	@Override
	public void dispatch(Messenger messenger, int channelId, LifeState msg) {
		if (C.entities != null) {

			Entity entity = C.entities.getOrCreate(msg.id);
			entity.setLifeState(msg);

			// Every life state update also clears the entity's container, whatever the new state
			// is.
			entity.clearContainer();

		}

	}

}
