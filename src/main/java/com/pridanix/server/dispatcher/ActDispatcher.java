/*
 * Handles a signed player's request to act on another entity. The target must exist, be active and
 * have dna that allows the action; the message then goes to the matching task manager method of
 * the actor.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.task.TaskManager;
import com.pridanix.server.util.Log;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ActDispatcher implements Dispatcher<Act> {

	@Override
	public void dispatch(Messenger messenger, int type, Act message) {

		if (S.isSigned(messenger, message.id, "ActDispatcher")) {
			Entity actor = S.entity(message.id);
			Entity target = S.entity(message.targetId);

			if (target == null || !target.active) {
				Log.notFound(getClass(), actor, message.targetId);
				return;
			}

			// Actions are bit flags, and every bit of message.action must be set in
			// target.dna.actions. For example, actions 10 allows 8 and 2, but 4 gives 10 & 4 = 0
			// and is rejected.
			if ((target.dna.actions & message.action) != message.action) {
				Log.e(getClass(), actor, " can't act on ", target);
				return;
			}

			TaskManager tasks = S.entityTasks(message.id);
			// An action other than 8, 2, 4 or 16 passes the check above but starts no task.
			if (message.action == 8) {
				tasks.view(message);
			}
			else if (message.action == 2) {
				tasks.pick(message);
			}
			else if (message.action == 4) {
				tasks.switchDna(message);
			}
			else if (message.action == 16) {
				tasks.rotate(message);
			}

		}
	}

}
