/*
 * Turns ObjectiveEvent messages into UI reactions when they concern the local player. Afterwards
 * it dispatches the event kind to the source entity, creating that entity if needed. The data
 * field optionally names a target entity.
 */
package app.events;

import app.AppLog;
import app.net2.MessagePacket;
import app.net2.MessageReader;
import app.net2.MessageSink;
import game.GameManager;
import game.entities.GameEntity;
import game.objectives.ObjectiveEvent;

public class StatusEventHandler implements MessageReader<ObjectiveEvent> {

	@Override
	public ObjectiveEvent create() {
		return new ObjectiveEvent();
	}

	@Override
	public void read(MessageSink server, MessagePacket packet, ObjectiveEvent event) {
		if (event.kind == 21) return;

		if (event.entityId == GameManager.sessionId) {
			// A missing UI manager also skips the entity dispatch below for the local player's
			// events.
			if (GameManager.uiManager == null) return;

			// Kind 26 returns early, so it is never dispatched to the entity.
			if (event.kind == 26) {
				GameManager.uiManager.showMessage("purchase_required");
				return;
			}

			if (event.kind == 28)
				GameManager.uiManager.toasts.showTimed(AppLog.messages.get("message.Overburden"), 1.5F, 10.0F);

			if (event.kind == 34)
				GameManager.uiManager.toasts.showTimed(AppLog.messages.get("message.Ranked"), 2.5F, 10.0F);

			if (event.kind == 38)
				GameManager.uiManager.toasts.showTimed(AppLog.messages.get("message.Unauthorized"), 2.0F, 10.0F);

			if (event.kind == 14) {
				GameManager.analytics.track("dead");
				GameManager.uiManager.openEditor();
			}
			
			if (event.kind == 17) GameManager.cachedWorld.children.clear();
		}

		// A negative data value means no target. A non-negative value must resolve to a known
		// entity, or the whole event is dropped.
		GameEntity subTarget = event.data >= 0 ? GameManager.getEntity(event.data) : null;
		if (event.data >= 0 && subTarget == null) return;

		GameManager.getOrCreateEntity(event.entityId).sendEvent(event.kind, subTarget);
	}
}
