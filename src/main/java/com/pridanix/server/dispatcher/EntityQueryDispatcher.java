/*
 * Answers a signed client's request for entity states. A positive entityId gets that entity's
 * states, or a Leave if it is missing or inactive. Otherwise it scans from message.offset and
 * sends nearby, visible entities other than the requester, at most MAX per call.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class EntityQueryDispatcher implements Dispatcher<EntityQuery> {
	private static final int MAX = 100;
	/**
	 * This is a squared distance, compared with dst2 so no square root is needed; 400 means a
	 * range of 20 units.
	 */
	static final float RANGE2 = 20 * 20;

	/**
	 * One Leave instance is reused for every reply and overwritten before each send.
	 */
	private Leave leave = new Leave();

	@Override
	public void dispatch(Messenger messenger, int type, EntityQuery message) {
		if (!S.isSigned(messenger, message.id, "EntityQueryDispatcher"))
			return;
			
		if (message.entityId > 0) {
			Entity entity = S.world.entities.get(message.entityId);
			if (entity != null && entity.isActive()) {
				entity.longCycleTime = 0;
				entity.sendAllStates(messenger);
			} else {
				leave.charId = message.entityId;
				leave.userId = 0;
				messenger.send(2, leave);
			}
		} else {
			Entity player = S.world.entities.get(message.id);
			int count = 0;
			for (int i = message.offset; i < S.world.entities.size; i++) {
				Entity e = S.world.entities.items[i];

				if (e != null && e.isActive() && e.id != message.id && !e.pickState.isHidden() && player.dst2(e) < RANGE2) {
					e.longCycleTime = 0;
					e.sendAllStates(messenger);
					count++;

					// Send the rest in a follow-up query
					if (count >= MAX) {
						// With 250 matching entities, the 100th send stores the index after it and
						// sends the query back as type 8, so the next query resumes there instead
						// of starting over.
						message.offset = i + 1;
						messenger.send(8, message);
						return;
					}
				}
			}
		}
	}

}
