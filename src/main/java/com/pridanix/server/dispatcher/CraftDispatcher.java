/*
 * Hands a craft request to the task manager of the entity whose id it carries, but only once the
 * sender is signed for that id.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Craft;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class CraftDispatcher implements Dispatcher<Craft> {

	@Override
	public void dispatch(Messenger messenger, int type, Craft message) {
		if (S.isSigned(messenger, message.id, "CraftDispatcher")) {
			S.entityTasks(message.id).craft(message);
		}
	}

}
