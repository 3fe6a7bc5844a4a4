/*
 * Applies incoming Flag messages to game state. A negative entity id targets the cached world, and
 * any other id targets the matching known entity. In both cases the event reaches the session
 * handler and the event bus only while a session is active.
 */
package app.events;

import app.AppLog;
import app.net2.MessagePacket;
import app.net2.MessageReader;
import app.net2.MessageSink;
import game.GameManager;
import game.definitions.DefinitionRegistry;
import game.entities.GameEntity;
import game.objectives.Flag;

public class ItemEventHandler implements MessageReader<Flag> {

	@Override
	public Flag create() {
		return new Flag();
	}

	@Override
	public void read(MessageSink server, MessagePacket packet, Flag event) {
		// Without a UI manager nothing is applied, not even the state change.
		if (GameManager.uiManager == null) return;

		int entityId = event.entityId;

		if (entityId < 0) {
			applyItemState(GameManager.cachedWorld, event);

			if (event.kind == 30)
				GameManager.uiManager.hudPanel.reset();

			return;
		}

		GameEntity entity = GameManager.getEntity(entityId);
		// Events for entities not known locally are dropped.
		if (entity == null) return;

		applyItemState(entity, event);

		// Only the local player's own events go on to show the consume toast.
		if (event.entityId != GameManager.sessionId) return;

		if (event.kind == 29)
			GameManager.uiManager.toasts.show(AppLog.messages.format("message.ConsumeEquip", "{item}", DefinitionRegistry.itemName(event.data)));
	}

	private static void applyItemState(GameEntity entity, Flag event) {
		if (GameManager.isSessionActive()) {
			GameManager.sessionState.handler.onEvent(entity, event.kind, event.data);
			GameManager.eventBus.post(event);
		}
	}
}
