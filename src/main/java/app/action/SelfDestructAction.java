/*
 * Sends action 8192 for its unit and is not repeatable. buildActions checks the static
 * availability test before offering it.
 */
package app.action;

import world.WorldSnapshot;
import game.GameManager;
import game.entities.GameEntity;
import game.flags.GameState;
import icons.Icon;
import app.render.UiAssets;

public class SelfDestructAction extends UnitAction {

	protected SelfDestructAction(GameEntity unit) {
		super(unit);
	}

	public static boolean isAvailable() {
		WorldSnapshot snapshot = GameManager.currentGame.snapshot;
		boolean individual = GameManager.sessionHandler.settings.count > 0;
		// With a positive settings count, any of bit 1 in the snapshot state is enough; otherwise
		// the state must be both winning and losing. In both cases the snapshot must not be ended.
		boolean alive = individual? GameState.hasAny(snapshot.state, 1) : GameState.isWinningAndLosing(snapshot.state);
		return alive && !snapshot.isEnded();
	}

	@Override
	protected void performAction(float x, float y) {
		sendAction((short) 8192, unit.id);
	}

	@Override
	public Icon getIcon() {
		return UiAssets.waveCounterIcon;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

}
