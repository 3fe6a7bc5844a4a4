/*
 * Sets GameManager.volume to 0.01, then sends action 2 for the unit as message 21. This is the
 * same message type sendAction uses, but it goes in a fresh ActionPacket rather than the shared
 * one.
 */
package app.action;

import game.GameManager;
import game.entities.GameEntity;
import icons.Icon;
import net.ActionPacket;
import app.render.UiAssets;

public class RunAction extends UnitAction {

	public RunAction(GameEntity unit) {
		super(unit);
	}

	@Override
	protected void performAction(float x, float y) {
		GameManager.volume = 0.01f;
		ActionPacket run = new ActionPacket();
		run.sessionId = GameManager.sessionId;
		run.action = 2;
		run.unitId = unit.id;
		GameManager.messageSender.send(21, run);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.actionPickIcon;
	}

}
