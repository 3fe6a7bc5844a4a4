/*
 * Guides the player toward the current objective with a bobbing hand pointer. On each new engine
 * tick, act clears the selection, reads the objective and forces advanceTurn. advanceTurn copies
 * the objective's reaction into stateKind. At most once per second, it picks the nearest matching
 * entity as targetCard, or points at a fixed HUD button. Other UI code calls the tryAssign
 * methods, and they set dragTarget when a button fits the current state. updateTarget then chooses
 * a card or an actor as the goal, and act eases position and rotation toward it.
 */
package game.ui;

import app.action.AttackAction;
import app.action.EnterCraftAction;
import app.action.ReleaseAction;
import app.action.ResetAction;
import app.action.RunAction;
import app.action.SelfDestructAction;
import app.action.ShootAction;
import app.action.SupportAction;
import app.game.SessionHandler;
import app.link.Link;
import app.objectives.Objective;
import app.render.UiAssets;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import game.GameManager;
import game.entities.GameEntity;
import game.entity.EntityPool;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TargetPointer extends Image {

	private final Vector2 targetPos = new Vector2();
	final Vector2 centerPos = new Vector2();
	static Vector2 tmpVec = new Vector2();
	public GameEntity targetCard;
	public Actor dragTarget;
	public GameEntity lastSource;
	public Link hoverLink;
	public int stateKind;
	private long lastVersion;
	private Objective turnState;
	private float targetRotation;
	private float bobAmount;
	private float bobPhase;
	private float actionCooldown;
	private float holdTimer;
	/**
	 * The filters read turnState without a null check, which holds because they are only searched
	 * from advanceTurn after it returns on a null turnState.
	 */
	private final EntityPool.Filter<GameEntity> ownedFilter = new EntityPool.Filter<>() {
		@Override
		public boolean matches(GameEntity card) {
			if (!card.active) return false;
			if (card.definition == null) return false;
			return turnState.matchesUnit(card.definition);
		}
	};
	private final EntityPool.Filter<GameEntity> idleFilter = new EntityPool.Filter<>() {
		@Override
		public boolean matches(GameEntity card) {
			if (!card.active) return false;
			if (card.definition == null) return false;
			// This is the owned filter plus a requirement that health is exactly zero.
			return turnState.matchesUnit(card.definition) && card.stats.health == 0;
		}
	};
	private final EntityPool.Filter<GameEntity> linkedFilter = new EntityPool.Filter<>() {
		@Override
		public boolean matches(GameEntity card) {
			if (!card.active) return false;
			if (card.definition == null) return false;
			if (turnState == null) return false;
			return turnState.highlightDna == card.definition.dnaId;
		}
	};
	/**
	 * Orders entities by the value that cachedWorld.position2.l returns for each, smallest first,
	 * so findNearest takes the lowest.
	 */
	private final Comparator<GameEntity> byDistance = new Comparator<>() {
		@Override
		public int compare(GameEntity a, GameEntity b) {
			return Float.compare(
					GameManager.cachedWorld.position2.l(a.position2),
					GameManager.cachedWorld.position2.l(b.position2)
			);
		}
	};

	public TargetPointer() {
		super(UiAssets.handPointIcon);

		setSize(50, 50);
		setOrigin(25, 25);

		setTouchable(Touchable.disabled);

		setVisible(false);
	}

	/**
	 * Centers the pointer over the actor, 15 pixels below its top edge, upright and with a larger
	 * bob. An actor at stage (100, 200) sized 80×40 gives a target of (115, 225).
	 */
	private void positionOnTarget() {
		if (dragTarget == null) {
			return;
		}
		bobAmount = 3;
		dragTarget.localToStageCoordinates(tmpVec.set(0, 0));
		targetPos.x = tmpVec.x + dragTarget.getWidth() / 2 - getWidth() / 2;
		targetPos.y = tmpVec.y + dragTarget.getHeight() - 15;
		targetRotation = 0;
	}

	/**
	 * Aims 60 pixels above the card's bar point, upright. If that point lies more than 45% of the
	 * stage size from the center on either axis, it stays at the bar point and rotates instead. On
	 * an 800×600 stage those limits are 360 and 270.
	 */
	private void aimAtCard() {

		if (!GameEntity.hasDefinition(targetCard))
			return;

		bobAmount = 1;

		Vector2 pos = GameManager.currentGame.getHealthBarRect(targetCard, 0f);
		targetPos.x = pos.x - this.getWidth() / 2;
		targetPos.y = pos.y;

		centerPos.x = getStage().getWidth() / 2;
		centerPos.y = getStage().getHeight() / 2;
		float dx = Math.abs(targetPos.x - centerPos.x);
		float dy = Math.abs(targetPos.y - centerPos.y);

		boolean isOutside = dx > getStage().getWidth() * 0.45f
				|| dy > getStage().getHeight() * 0.45f;

		if (isOutside) {

			// near the edge: turn the pointer toward the target from the screen center
			pos.x = targetPos.x - centerPos.x;
			pos.y = targetPos.y - centerPos.y;
			targetRotation = pos.g() + 90f;
		} else {
			targetPos.x = pos.x - this.getWidth() / 2;
			targetPos.y = pos.y + 60;
			targetRotation = 0;
		}

	}

	private void updateTarget() {

		// && binds tighter than ||. So a card target other than previousWorld wins over any drag
		// target, and the card path also runs whenever no drag target is set.
		if (targetCard != null && GameManager.previousWorld != targetCard || dragTarget == null) {
			aimAtCard();

		} else {

			positionOnTarget();
		}
	}

	private GameEntity findNearest(EntityPool.Filter<GameEntity> matcher) {
		List<GameEntity> matches = GameManager.currentGame.entities.filter(matcher);
		if ((matches == null) || matches.isEmpty()) {
			return null;
		}
		// Sorts the filtered list in place, and returns null when nothing matches.
		Collections.sort(matches, byDistance);
		return matches.get(0);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		SessionHandler session = GameManager.sessionHandler;

		if (!session.engine.isActive()) {
			setVisible(false);
			return;
		}
		if (lastVersion != session.engine.tickCount) {

			lastVersion = session.engine.tickCount;

			resetSelection();

			turnState = session.engine.getObjective();
			// A new tick forces the objective to be re-applied. Because resetSelection set the
			// cooldown to 0.2, the first target search follows about 0.2 s later.
			advanceTurn(delta, true);

		} else {
			advanceTurn(delta, false);

		}

		updateTarget();

		bobPhase += 3 * delta;
		float bob = MathUtils.p(bobPhase) * bobAmount;

		// Each frame closes delta × 10 of the remaining gap. At 60 fps that is about one sixth.
		float availX = getX() + (targetPos.x - getX()) * delta * 10;
		float availY = getY() + (targetPos.y - getY()) * delta * 10;
		// The bob is added after clamping, so the pointer can go past the stage edge by up to
		// bobAmount.
		setPosition(MathUtils.clamp(availX, 0, getStage().getWidth() - getWidth()),
				MathUtils.clamp(availY, 0, getStage().getHeight() - getHeight()) + bob);
		setRotation(getRotation() + (targetRotation - getRotation()) * delta * 10);

		// The pointer hides when there is neither a drag target nor a card target other than
		// previousWorld.
		boolean invisible = dragTarget == null &&
				(targetCard == null || targetCard == GameManager.previousWorld);
		setVisible(!invisible);

	}

	public void resetSelection() {

		targetCard = null;
		dragTarget = null;
		hoverLink = null;
		lastSource = null;
		stateKind = 0;
		actionCooldown = 0.2f;

	}

	public void tryAssign(ItemButton button, GameEntity entity) {

		// && binds tighter than ||, so the hoverLink check applies only to ShootAction.
		// EnterCraftAction matches whenever the source and state fit.
		if (lastSource == entity && stateKind == 1 &&
				(button.item instanceof EnterCraftAction ||
						button.item instanceof ShootAction shoot && hoverLink != null &&
								hoverLink.unit.dnaId == shoot.target.unit.dnaId)) {

			setDragTarget(button);
		} else if (targetCard == entity && stateKind == 15 && button.item instanceof AttackAction) {
			setDragTarget(button);
		} else if (targetCard == entity && stateKind == 12 && button.item instanceof RunAction) {
			setDragTarget(button);
		} else if (targetCard == entity && stateKind == 12 && button.item instanceof ResetAction) {
			setDragTarget(button);
		} else if (targetCard == entity && stateKind == 3 && button.item instanceof ResetAction) {
			setDragTarget(button);
		} else if (targetCard == entity && stateKind == 35 && button.item instanceof ReleaseAction) {
			setDragTarget(button);
		} else if (targetCard == entity && stateKind == 14 && button.item instanceof SupportAction) {
			// Only the first matching SupportAction button becomes the target. Later calls keep
			// it.
			if (dragTarget == null) {
				setDragTarget(button);
			}
		} else if (targetCard == entity && stateKind == 33 && button.item instanceof SelfDestructAction) {
			setDragTarget(button);
		}
	}

	public void tryAssignLink(Button object, ShootAction action) {
		if (hoverLink != null &&
				hoverLink.unit.dnaId == action.target.unit.dnaId) {
			setDragTarget(object);
		}
	}

	/**
	 * Points at an inventory slot only in state 13, and only when the highlighted objective
	 * matches the stack's definition.
	 */
	public void tryAssignStack(InventorySlot slot, GameEntity stack) {

		if (stateKind != 13) {
			return;
		}
		if (turnState == null) {
			return;
		}
		if (!turnState.highlight) {
			return;
		}
		if (!turnState.matchesUnit(stack.definition)) {
			return;
		}
		setDragTarget(slot);
	}

	public void setDragTarget(Actor actor) {
		dragTarget = actor;

	}

	/**
	 * Does nothing unless the objective exists and is highlighted. A forced call starts a 0.3 s
	 * hold and sets the HUD mode to NONE. Otherwise the hint pulses once, on the frame the hold
	 * timer drops below zero.
	 */
	public void advanceTurn(float delta, boolean force) {

		if (turnState == null) {
			return;
		}
		if (!turnState.highlight) {
			return;
		}

		stateKind = turnState.reaction;

		if (force) {
			holdTimer = 0.3f;
			GameManager.uiManager.setMode(HudScreen.Mode.NONE);
		} else if (holdTimer > 0 && (holdTimer -= delta) < 0) {
			GameManager.uiManager.hint.pulse();
		}

		// targets are searched again at most once per second
		if (actionCooldown > 0) {
			actionCooldown -= delta;
			return;
		}
		actionCooldown = 1f;

		Objective state = turnState;
		if (state.reaction == 12 ||
				state.reaction == 35 ||
				state.reaction == 3 ||
				state.reaction == 33 ||
				state.reaction == 14) {

			// Falls back to an entity with the objective's highlighted DNA only when no owned
			// entity matches.
			targetCard = findNearest(ownedFilter);
			if (targetCard == null && turnState.highlightDna > 0) {
				targetCard = findNearest(linkedFilter);

			}
		} else if (state.reaction == 15) {

			targetCard = findNearest(idleFilter);
			if (targetCard == null && turnState.highlightDna > 0) {
				targetCard = findNearest(linkedFilter);

			}
		} else if (state.reaction == 1) {

			boolean changed;
			if (state.highlightDna > 0) {
				lastSource = findNearest(linkedFilter);
				// changed is taken before targetCard is overwritten, so the link search below runs
				// only when the source differs from the previous target.
				changed = targetCard != lastSource;
				targetCard = lastSource;

			} else {
				lastSource = GameManager.cachedWorld;
				changed = targetCard != lastSource;
				targetCard = null;
				if (!GameManager.uiManager
						.dialogPanel
						.isVisible() || force) {

					// The menu button is pointed at only while the dialog panel is hidden, unless
					// the call is forced.
					setDragTarget(GameManager.uiManager.menuButton);

				}

			}

			if (lastSource == null) {
				return;
			}
			if (!changed) {
				return;
			}

			List<Link> children = Link.findLinks(lastSource,  GameManager.cachedWorld.getChildren());

			// hoverLink becomes the first link among cachedWorld's children whose unit matches the
			// objective. It stays null if none match.
			for (Link child : children) {

				if (!turnState.matchesUnit(child.unit)) {
					continue;
				}

				hoverLink = child;
				break;
			}

		} else {

			targetCard = null;
			// Any other reaction clears the card target. Reaction 13 also points at the inventory
			// button while the confirm dialog is hidden.
			if (state.reaction == 13 && !GameManager.uiManager.confirmDialog.isVisible()) {
				setDragTarget(GameManager.uiManager.inventoryButton);
			}
		}

	}
}
