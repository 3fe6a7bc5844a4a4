/*
 * Claims a reward for the unit, but only when the cached world's state is not busy. When it is
 * busy, a localized toast is shown for two seconds and nothing is sent. Otherwise action 16384 is
 * sent, and a positive lastTick on the definition is also recorded in the ledger.
 */
package app.action;

import text.AppLog;
import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import debug.DebugLog;
import records.EntryRecorder;
import java.io.IOException;

public class ClaimRewardAction extends UnitAction {

	public ClaimRewardAction(GameEntity sender) {
		super(sender);
	}

	@Override
	protected void performAction(float x, float y) {
		GameEntity game = GameManager.cachedWorld;
		if (game.state.isBusy()) {
			GameManager.uiManager.toasts.show(AppLog.strings.get("message.Unauthorized"), 2f, 10f);
			DebugLog.log("Denied");
			return;
		}
		sendAction((short) 16384, unit.id);

		// A lastTick of zero or less skips the ledger write and the unit event.
		int machine = unit.definition.lastTick;
		if (machine > 0) {
			try {
				EntryRecorder even = GameManager.ledger;
				even.record(machine, "claim_" + unit.definition.name);
				even.close();
				unit.sendEvent((byte) 13, null);
			} catch (IOException ignored) {
				GameManager.errorHandler.report(ignored);
			}
		}
	}

	@Override
	public Icon getIcon() {
		return GameManager.sessionInfo.getEntityIcon(unit);
	}

}
