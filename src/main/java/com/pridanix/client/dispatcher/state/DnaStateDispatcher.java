/*
 * Applies a DnaState update to its entity and creates the entity on first mention; skipped
 * entirely while C.entities is null.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.core.api.state.DnaState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class DnaStateDispatcher implements Dispatcher<DnaState> {

	@Override
	public void dispatch(Messenger messenger, int channelId, DnaState msg) {
		if (C.entities != null) {

			C.entities.getOrCreate(msg.id).setDnaState(msg);

		}

	}

}
