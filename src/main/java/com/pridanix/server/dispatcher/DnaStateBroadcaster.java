/*
 * Applies a dna state change from a signed sender to its entity, logs the new dna name and
 * broadcasts the entity's dna state to all sessions as type 9, the type this dispatcher is
 * registered under.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.state.DnaState;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class DnaStateBroadcaster implements Dispatcher<DnaState> {

	@Override
	public void dispatch(Messenger messenger, int type, DnaState message) {
		if (S.isSigned(messenger, message.id, "DnaStateBroadcaster")) {
			Entity entity= S.world.entities.get(message.id);		
			entity.setDnaState(message);
			Ge.log.v(entity + " changed dna to: " + message.dna.name);
			S.sessions.broadcast(9, entity.dnaState);
		}
	}

}
