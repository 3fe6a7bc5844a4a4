/*
 * Hands a signed move request to the task manager of the entity named by message.id; unsigned
 * requests are dropped without a reply.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Move;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class MoveDispatcher implements Dispatcher<Move> {

	@Override
	public void dispatch(Messenger messenger, int type, Move message) {
		if (S.isSigned(messenger, message.id, "MoveDispatcher")) {
			
			S.entityTasks(message.id).move(message);
		}
	}

}
