/*
 * Hands a signed transfer request to the task manager of the entity named by message.id; unsigned
 * requests are dropped without a reply.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Transfer;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class TransferDispatcher implements Dispatcher<Transfer> {

	@Override
	public void dispatch(Messenger messenger, int type, Transfer message) {
		if (S.isSigned(messenger, message.id, "TransferDispatcher")) {
			S.entityTasks(message.id).transfer(message);
		}
	}

}
