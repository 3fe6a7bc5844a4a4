/*
 * Applies a character state change to an entity, logs it and broadcasts the entity's new state to
 * all sessions as type 10, the type this dispatcher is registered under.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.state.CharState;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class CharStateBroadcaster implements Dispatcher<CharState> {

	@Override
	public void dispatch(Messenger messenger, int type, CharState message) {
		Entity entity = S.world.entities.get(message.id);
		// An entity that is not controlled accepts the change from any sender; a controlled one
		// accepts it only when the sender is signed for that id.
		if (!entity.controlled || S.isSigned(messenger, message.id, "CharStateBroadcaster")) {
			entity.setCharState(message);
			Ge.log.v(entity + "'s state changed to " + entity.charState.name);
			S.sessions.broadcast(10, entity.charState);
			entity.react(Reaction.RENAME, entity.id);
		}
	}

}
