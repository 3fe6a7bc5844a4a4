/*
 * Starts a modify task for a signed entity, unless an identical one is already running as its
 * current task.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Modify;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.task.ModifyTask;
import com.pridanix.server.task.Task;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ModifyDispatcher implements Dispatcher<Modify> {

	@Override
	public void dispatch(Messenger messenger, int type, Modify message) {
		if (S.isSigned(messenger, message.id, "ModifyDispatcher")) {
			Entity entity = S.entity(message.id);

			// Ignore the request if the same modification is already running
			Task currTask = entity.taskManager.currentTask();
			if (currTask instanceof ModifyTask) {
				ModifyTask modifyTask = (ModifyTask) currTask;

				// Identical means the running ModifyTask has a target and modifier whose ids equal
				// the message's targetId and modifierId; any other current task, or a different
				// pair, goes on to taskManager.modify.
				if (modifyTask.target != null && modifyTask.modifier != null
						&& modifyTask.target.id == message.targetId
						&& modifyTask.modifier.id == message.modifierId)
					return;
			}

			entity.taskManager.modify(message);
		}
	}

}
