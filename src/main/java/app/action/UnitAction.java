/*
 * Base type for the commands offered for a selected entity, plus the static logic that picks them.
 * buildActions and buildSelectionActions read the cached world, the sender's character flags and
 * GameManager.loadingScene, and return ordered lists. Callers then use run or runAt, which may set
 * the loading flag before delegating to the subclass's performAction. Most subclasses send through
 * sendAction and supply an icon; some also change the cooldown or repeatability.
 */
package app.action;

import app.model2.Character;
import app.state.ActionState;
import timing.Cooldown;
import game.GameManager;
import game.entities.GameEntity;
import game.flags.ActionFlags;
import game.flags.GroupFlags;
import icons.Icon;
import targeting.Candidate;
import net.ActionPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UnitAction {

	/**
	 * Orders candidates by their character's ammo, smallest first, then by name. For example, ammo
	 * 3 sorts before ammo 7, and two candidates with ammo 3 sort alphabetically.
	 */
	private static final Comparator<Candidate> PRIORITY_ORDER = new Comparator<Candidate>() {
		@Override
		public int compare(Candidate a, Candidate b) {
			short ammoA = a.character.ammo;
			short ammoB = b.character.ammo;
			if(ammoA > ammoB) return 1;
			if(ammoA < ammoB) return -1;
			return a.character.name.compareTo(b.character.name);
		}
	};

	/**
	 * Public and mutable; ShootAction and SupportAction set it to true, and the base leaves it
	 * false.
	 */
	public boolean needsRefresh = false;
	/**
	 * A single packet per action; every sendAction call overwrites its fields instead of
	 * allocating a new one.
	 */
	protected final ActionPacket packet = new ActionPacket();
	protected final GameEntity unit;

	protected UnitAction(GameEntity parent) {
		this.unit = parent;
	}

	/**
	 * Lists the actions available on sender, chosen from the flag bits of its character.
	 */
	public static List<UnitAction> buildActions(GameEntity sender) {
		List<UnitAction> result = new ArrayList();
		GameEntity base = GameManager.cachedWorld;
		// An empty list comes back when there is no cached world, no sender, or no character on
		// the sender's ownerInfo.
		if(base == null) return result;
		if (sender == null) return result;
		Character def = sender.ownerInfo.character;
		if(def == null) return result;
		// col is read as a bit set: 1 shoot, 2 run, 4 repair, 8 reset, 0x10 halt, 0x40 rename,
		// 0x80 take control, 0x200 release, 0x400 wait, 0x800 stance, 0x1000 protect, 0x2000 self
		// destruct, 0x4000 claim. Entries are appended in check order, not bit order.
		int action = def.col;

		ActionState currentAction = base.actionState;

		// Two early exits come before any flag check. If the world's action state is at the
		// sender, only the stance action is offered. If the world's state is owned by the sender,
		// only cancel is offered.
		if(currentAction.isAt(sender.id)) {
			result.add(new SetStanceAction(sender));
			return result;
		}
		if(base.state.owner == sender.id) {
			result.add(new CancelAction(sender));
			return result;
		}

		//shoot
		if ((action & 1) == 1) {
			List<Candidate> candidates = Candidate.findCandidates(sender, base.getChildren());
			// up to two candidates get their own action, more are picked in craft mode
			if (candidates.size() <= 2) {
				for (Candidate candidate : candidates) {
					result.add(new ShootAction(sender, candidate));
				}
			} else {
				// With three or more candidates, one craft entry replaces them, and
				// buildSelectionActions later lists them individually.
				result.add(new EnterCraftAction(sender));
			}
		}

		// When the sender is the scene being loaded, or is the world itself, only the shoot or
		// craft entries above remain.
		if (GameManager.loadingScene == sender) {
			return result;
		}

		if(sender.id == base.id) {
			return result;
		}

		// When the world's first child has motion and is the sender, the move action is added
		// after any shoot entries, and it is the last entry added.
		GameEntity leader = base.getFirstChild();
		if(leader != null && leader.ownerInfo.character.motion != null) {
			if(leader.id == sender.id) {
				result.add(new MoveToAction(leader));
				return result;
			}
		}

		//run
		if ((action & 2) == 2) {
			result.add(new RunAction(sender));
		}

		int extract = def.extra;
		// Only a negative extra value offers scouting; zero or positive adds nothing.
		if (extract < 0) {
			result.add(new ScoutAction(sender, extract));
		}

		if ((action & 8) == 8) {
			result.add(new ResetAction(sender));
		}

		//self destruct
		if ((action & 0x2000) == 0x2000) {
			if(SelfDestructAction.isAvailable()) {
				result.add(new SelfDestructAction(sender));
			}
		}

		if ((action & 0x200) == 0x200) {
			result.add(new ReleaseAction(sender));
		}

		if ((action & 0x400) == 0x400) {
			// Wait is hidden while the sender's own action state already has kind 2.
			if(sender.actionState.kind != 2) {
				result.add(new WaitAction(sender));
			}
		}

		if ((action & 0x800) == 0x800) {
			result.add(new SetStanceAction(sender));
		}

		if ((action & 0x1000) == 0x1000) {
			result.add(new ProtectAction(sender));
		}

		if ((action & 4) == 4) {
			result.add(new RepairAction(sender));
		}

		if ((action & 0x10) == 0x10) {
			result.add(new HaltAction(sender));
		}

		//take control
		if ((action & 0x80) == 0x80) {
			result.add(new TakeControlAction(sender));
		}

		//rename
		if ((action & 0x40) == 0x40) {
			result.add(new RenameAction(sender));
		}

		if ((action & 0x4000) == 0x4000) {
			result.add(new ClaimRewardAction(sender));
		}

		boolean flagTest = ActionFlags.hasFlag(sender.ownerInfo.character.col, 32);
		// Guard and the special actions exclude each other: a sender with flag 32 never receives
		// support or attack entries.
		if (flagTest) {
			result.add(new GuardAction(sender));
		} else {
			addSpecialActions(base, sender, result);
		}


		return result;
	}

	/**
	 * For the scene being loaded, lists one shoot action per candidate character,
	 * keeping the candidate with the highest count.
	 */
	public static List<UnitAction> buildSelectionActions(GameEntity sender) {

		List<UnitAction> result = new ArrayList();
		GameEntity base = GameManager.cachedWorld;
		if(base == null) return result;
		if (sender == null) return result;
		// Only the entity that EnterCraftAction stored as loadingScene gets entries; any other
		// sender yields an empty list.
		if (GameManager.loadingScene != sender) {
			return result;
		}
		Character def = sender.ownerInfo.character;
		int action = def.col;
		if ((action & 1) != 1) {
			return result;
		}

		List<Candidate> candidates = Candidate.findCandidates(sender, base.getChildren());
		// Keeps one candidate per character, the one with the largest count. The first one seen
		// stays on a tie; for example, counts 2 then 5 for one character keep the 5.
		Map<Character, Candidate> selects = new HashMap<>();
		for(Candidate candidate : candidates) {
			Candidate old = selects.get(candidate.character);
			if(old == null) {
				selects.put(candidate.character, candidate);
				continue;
			}
			if(old.count < candidate.count) {
				selects.put(candidate.character, candidate);
			}
		}

		// HashMap iteration order is arbitrary, so sorting by PRIORITY_ORDER gives a repeatable
		// ammo-then-name order.
		List<Candidate> ordered = new ArrayList(selects.values());
    	Collections.sort(ordered, PRIORITY_ORDER);
		for(Candidate candidate : ordered) {
			result.add(new ShootAction(sender, candidate));
		}

		return result;
	}

	/**
	 * Adds the support and prize actions that sender can use on the base and its children.
	 */
	private static void addSpecialActions(GameEntity base, GameEntity sender, List<UnitAction> result) {
		GameEntity leader = base.getFirstChild();

		// A leader that the sender can target gets a priority-0 support entry ahead of everything
		// else this method adds.
		if(leader != null && leader.canTarget(sender)) {
			result.add(new SupportAction(sender, leader, 0));
		}

		List<GameEntity> children = base.getChildren();
		List<AttackAction> necessary = new ArrayList();
		List<SupportAction> positive = new ArrayList();
		List<SupportAction> negative = new ArrayList();
		for(GameEntity child : children) {
			// Children that are the leader, or share the leader's definition, are skipped
			// entirely.
			if(child == leader) continue;
			if(leader != null) {
				if(child.definition == leader.definition) continue;
			}

			Character definition = child.definition;
			// A child with flag 256 whose score shares a group bit with the sender's tick becomes
			// an attack candidate and is never considered for support.
			if(ActionFlags.hasFlag(definition.col, 256)
			&& GroupFlags.hasAny(sender.definition.tick, definition.score)
			) {
				necessary.add(new AttackAction(sender, child));
				continue;
			}

			if(!child.canTarget(sender)) {
				continue;
			}

			// Positive stamina goes to the positive list; zero or negative goes to the negative
			// list. The absolute value is the priority, so stamina -4 becomes priority 4 among the
			// negatives.
			int calledPriority = Math.abs(definition.stamina);
			if(definition.stamina > 0) {
				positive.add(new SupportAction(sender, child, calledPriority));
			} else {
				negative.add(new SupportAction(sender, child, calledPriority));
			}
		}
		// Both lists sort highest priority first, so index 0 holds the strongest candidate.
		Collections.sort(negative);
		Collections.sort(positive);

		//at most one attack
		if(!necessary.isEmpty()) result.add(necessary.get(0));

		// True when the sender's shape progress is below its definition's angle; only the group-1
		// branch uses it.
		boolean halfHealth = sender.shape.progress < sender.definition.angle;
		// Senders without group bit 1 get the top negative support, plus a priority-0 support on
		// the world itself when it can be targeted. Senders with the bit get only the top positive
		// support, and only while halfHealth holds.
		if(!GroupFlags.hasAny(sender.definition.tick, 1)) {
			if(!negative.isEmpty()) result.add(negative.get(0));

			if(base.canTarget(sender)) {
				result.add(new SupportAction(sender, base, 0));
			}

		} else {
			if(halfHealth && !positive.isEmpty()) result.add(positive.get(0));
		}
	}

	protected void sendAction(short action, int unitId) {
		// Every field is rewritten before sending as message 21, so no value carries over from an
		// earlier call.
		packet.sessionId = GameManager.sessionId;
		packet.action = action;
		packet.unitId = unitId;
		GameManager.messageSender.send(21, packet);
	}

	public void run() {
		// Runs at the unit's own position, first setting the loading flag when the cached world
		// does not report the unit as near.
		if(!GameManager.cachedWorld.isNear(unit)) {
			GameManager.isLoading = true;
		}
		performAction(unit.getX(), unit.getY());
	}

	public void runAt(float x, float y) {
		// Runs at an explicit point, first setting the loading flag when the point lies outside
		// the cached world.
		if(!GameManager.cachedWorld.containsPoint(x, y)) {
			GameManager.isLoading = true;
		}
		performAction(x, y);
	}

	protected abstract void performAction(float x, float y);

	/**
	 * The default is Cooldown.NONE; ShootAction supplies a real cooldown.
	 */
	public Cooldown getCooldown() {
		return Cooldown.NONE;
	}

	/**
	 * Repeatable by default; several subclasses, including HaltAction and ShootAction, return
	 * false.
	 */
	public boolean isRepeatable() {
		return true;
	}

	public boolean isCancelable() {
		return false;
	}

	public abstract Icon getIcon();
}
