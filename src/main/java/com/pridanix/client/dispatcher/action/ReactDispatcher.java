/*
 * Handles action messages from the server. Action 23 closes all windows and flags the credits
 * button, and actions 21 and 24 go straight to objectives and achievements for the player. Any
 * other action makes the acting entity react and is reported to objectives and achievements when
 * it concerns the local player.
 */
package com.pridanix.client.dispatcher.action;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.player.Act;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ReactDispatcher implements Dispatcher<Act> {

	@Override
	public void dispatch(Messenger messenger, int channelId, final Act msg) {
		// Messages are dropped until both entities and HUD exist.
		if (C.entities == null || C.hud == null)
			return;

		if (msg.action == 23) {// no credits
			C.hud.setWindowState(Hud.WindowState.NONE);
			C.hud.creditsButton.showWarning();

		} else if (msg.action == 21 || msg.action == 24) {

			C.objectives.event(C.player, msg.action, C.player);
			C.achievements.event(C.player, msg.action, C.player);

		} else {

			Entity target = null;
			// A negative targetId means the action has no target, so react receives null.
			if (msg.targetId >= 0) {
				target = C.entities.getOrCreate(msg.targetId);
			}

			Entity active = C.entities.getOrCreate(msg.id);
			active.react(msg.action, target);

			// Action 14 always counts for the local player, whoever performed it; other actions
			// count only when the player is the actor.
			if (msg.action == 14) {
				C.objectives.event(C.player, msg.action, target);
				C.achievements.event(C.player, msg.action, target);
			} else {
				if (C.playerId == active.id) {
					C.objectives.event(active, msg.action, target);
					C.achievements.event(active, msg.action, target);

				}
			}

		}

	}

}
