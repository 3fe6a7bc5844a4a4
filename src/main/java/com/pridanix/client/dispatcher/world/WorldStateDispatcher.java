/*
 * Copies each received world state into the vision's own world state and flags it as changed;
 * updates that arrive before a vision exists are dropped.
 */
package com.pridanix.client.dispatcher.world;

import com.pridanix.client.C;
import com.pridanix.core.api.world.WorldState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class WorldStateDispatcher implements Dispatcher<WorldState> {

	@Override
	public void dispatch(Messenger messenger, int what, WorldState item) {
		if (C.vision != null) {
			WorldState.copy(item, C.vision.worldState);
			C.vision.worldStateChanged = true;
		}
	}
}
