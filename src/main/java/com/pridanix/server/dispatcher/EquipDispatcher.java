package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Equip;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * Hands a signed equip request to the task manager of the entity named by message.id; unsigned
 * requests are dropped without a reply.
 */
public class EquipDispatcher implements Dispatcher<Equip> {

	@Override
	public void dispatch(Messenger messenger, int type, Equip message) {
		if (S.isSigned(messenger, message.id, "EquipDispatcher")) {

			S.entityTasks(message.id).equip(message);
		}
	}

}
