/*
 * Forwards each received entity query with a positive offset through the client's global messenger
 * under code 8, provided that messenger exists.
 */
package com.pridanix.client.dispatcher.world;

import com.pridanix.client.C;
import com.pridanix.core.api.world.EntityQuery;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class EntityQueryDispatcher implements Dispatcher<EntityQuery> {
	@Override
	public void dispatch(Messenger messenger, int what, EntityQuery item) {
		if (item.offset > 0 && C.messenger != null)
			C.messenger.send(8, item);
	}
}
