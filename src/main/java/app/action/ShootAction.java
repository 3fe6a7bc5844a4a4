/*
 * Fires at a chosen candidate character. performAction stores the position as the aim. It then
 * either hands the action to the drag controller or shoots at once with variant 0. The icon and
 * the cooldown, which uses the character's event duration, are both built once per action.
 */
package app.action;

import timing.Cooldown;
import game.GameManager;
import game.entities.GameEntity;
import math.MathUtil;
import math.Vector2;
import icons.Icon;
import targeting.Candidate;
import net.ShootPacket;
import game.flags.ActionFlags;

public class ShootAction extends UnitAction {

	public final Candidate candidate;

	private final Vector2 aim = new Vector2();
	private final Icon icon;
	private final Cooldown cooldown;
	private int delay;
	private Runnable onSent;

	public ShootAction(GameEntity unit, Candidate candidate) {
		super(unit);
		this.candidate = candidate;
		// Marks this action for refresh, unlike the base default of false.
		needsRefresh = true;
		this.icon = GameManager.sessionInfo.getIconFor(candidate.character);
		this.cooldown = new Cooldown(candidate.character.events.duration);
	}

	public void sendShoot(byte variant) {
		ShootPacket shot = new ShootPacket();
		shot.sessionId = GameManager.sessionId;
		shot.unitId = unit.id;
		// Aim coordinates are rounded at send time, so the aim set by the last performAction call
		// is what goes out.
		shot.x = MathUtil.round(aim.x);
		shot.y = MathUtil.round(aim.y);
		shot.hasFlag = ActionFlags.hasFlag(candidate.character.col, 2);
		shot.targetId = (short) candidate.character.id;
		// The delay set by setDelay is capped by the candidate's count before the short cast; for
		// example, delay 5 with count 3 sends 3.
		shot.delay = (short) Math.min(delay, candidate.count);
		shot.variant = variant;
		shot.power = candidate.power;
		GameManager.messageSender.send(23, shot);
		if(onSent != null) {
			onSent.run();
			// The callback is cleared after it runs, so a later shot does not run it again unless
			// setOnSent is called anew.
			onSent = null;
		}
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setOnSent(Runnable onSent) {
		this.onSent = onSent;
	}

	@Override
	protected void performAction(float x, float y) {
		aim.set(x, y);
		// A count of zero or below starts a drag instead of sending, so the shot then depends on
		// the drag controller calling sendShoot.
		if(candidate.count <= 0) {
			GameManager.uiManager.dragController.startDrag(this);
		} else {
			sendShoot((byte) 0);
		}

	}

	@Override
	public Cooldown getCooldown() {
		return cooldown;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}
}
