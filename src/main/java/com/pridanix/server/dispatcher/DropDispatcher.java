/*
 * Passes a signed Drop message to the sending entity's task manager as a drop, once S.isSigned
 * accepts the messenger for that id.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Drop;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class DropDispatcher implements Dispatcher<Drop> {

	@Override
	public void dispatch(Messenger messenger, int type, Drop message) {
		if (S.isSigned(messenger, message.id, "DropDispatcher")) {

			S.entityTasks(message.id).drop(message);
		}
	}

}
