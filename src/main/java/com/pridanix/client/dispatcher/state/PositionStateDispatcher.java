/*
 * Applies a position state update to the entity with that id and creates the entity on first
 * mention; skipped while C.entities is null.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.core.api.state.PositionState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class PositionStateDispatcher implements Dispatcher<PositionState> {

	@Override
	public void dispatch(Messenger messenger, int channelId, PositionState msg) {
		if (C.entities != null) {

			C.entities.getOrCreate(msg.id).setPositionState(msg);

		}

	}

}
