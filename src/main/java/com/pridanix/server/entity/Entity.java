/*
 * Server-side game entity whose behaviour comes from its active Dna, covering inventory, crafting
 * checks, casting projectiles, AI decisions, life-state modifiers, morphing and death. update(dt)
 * is the per-frame driver. It first settles pending death or removal, then sends whatever the
 * request flags ask for, then moves the entity, runs tasks or AI, fades accumulated modifiers and
 * applies starvation. evolve() is a separate tick-counted path for spawning, generating, morphing,
 * expiry and waking hours. Most mutating methods only raise request flags such as
 * requestBroadcastStates, requestUpdateInventory or requestMove, so their effects reach clients or
 * the path finder on a later update. The static scratch vectors and QUERY are shared by every
 * instance.
 */
package com.pridanix.server.entity;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.inventory.Inventory;
import com.pridanix.core.api.inventory.InventorySlot;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.Path;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.server.session.Session;
import com.pridanix.server.task.CraftTask;
import com.pridanix.server.task.FollowTask;
import com.pridanix.server.task.ModifyTask;
import com.pridanix.server.task.TaskManager;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;

import java.util.ArrayList;

public class Entity extends AbstractEntity {
	
	/**
	 * Seconds the modifier timer in update must exceed before modifiers take one fade step and are
	 * applied.
	 */
	private static final float ACCUMULATED_RATE = 1f;
	/**
	 * Amount speedModifier moves toward zero per fade step, so a speedModifier of -100 needs 20
	 * steps to return to 0.
	 */
	private static final int SPEED_MODIFIER_FACTOR = 5;
	/**
	 * Stamina change for starving non-controlled entities, applied once every STAMINA_DROP_RATE
	 * seconds; controlled entities use STAMINA_DROP_PLAYER_AMOUNT instead.
	 */
	private static final int STAMINA_DROP_AMOUNT = -1;
	private static final int STAMINA_DROP_PLAYER_AMOUNT = -3;
	private static final int STAMINA_DROP_RATE = 60;
	/**
	 * One query object reused by every entity's AI; handleAIDecisions sets all of its fields
	 * before each queryTarget call so a previous query's settings cannot leak into the next.
	 */
	private static final TargetQuery QUERY = new TargetQuery();
	
	/**
	 * Scratch vectors for the interception test in calculateCastMovement; their contents are only
	 * meaningful during that call.
	 */
	private static Vector2 v1 = new Vector2(), v2 = new Vector2(), v3 = new Vector2();
	
	/**
	 * Reused message that announces a non-controlled entity leaving, sent from deactivated.
	 */
	private final Leave leave = new Leave();
	/**
	 * act is reused for evade and follow requests, responseAct for react broadcasts, so no message
	 * is allocated per decision.
	 */
	private Act act, responseAct;
	private Modify modify;
	
	public final TaskManager taskManager = new TaskManager(this);
	/**
	 * dna is null before the first applyStates and again after deactivated, which evolve and
	 * update check; terrainDna caches the terrain under the entity and is refreshed by
	 * updatePosition.
	 */
	public Dna dna,
	terrainDna;
	
	/**
	 * Container that currently holds this entity, or null on the ground; evolve re-resolves it
	 * from pickState.parentId when missing.
	 */
	public Entity owner;
	
	// cast
	private Entity castSource, castTarget;
	private float castSpeed;
	public int tickCount;
	/**
	 * Accumulated life modifiers, each clamped to [-100, 100]. pathFindRangeScale grows after
	 * every failed path search. requestCrafterId is stored by sendRecipes and sent by
	 * broadcastRecipes.
	 */
	private int healthModifier, staminaModifier, speedModifier, pathFindRangeScale, requestCrafterId;
	/**
	 * Countdown in seconds to the next AI decision in handleAI.
	 */
	public float longCycleTime;
	/**
	 * Countdown to the next task update, plus the time elapsed since the last one, which is handed
	 * to the task manager in a single call.
	 */
	private float shortCycleTime, shortCycleTimeAccumulated; // for ai
	public boolean walking, requestUpdateInventory;
	private boolean speedAffected, castSpawned;
	/**
	 * Multiplier applied by modify to deltas aimed at this entity; init sets it to 1.
	 */
	public float modifyFactor;
	/**
	 * speedMultiplier scales dna.speed in handleMovement and is derived from speedModifier once
	 * per fade step.
	 */
	private float accumulatedModifiersTimer, speedMultiplier;
	public boolean canReachTarget;
	/**
	 * Assigned a random value from 0 to 58 inclusive each time applyStates sees a dna change.
	 */
	public byte evolveGroup;
	/**
	 * Squared ranges, so distance checks in canSee and inActionRange compare squared distances
	 * without a square root.
	 */
	public int range2;
	public float actionRange2;
	public float rateTime;
	
	/**
	 * Flags consumed by update, so several changes within one frame produce a single send.
	 */
	public boolean requestBroadcastStates, requestBroadcastContainer;
	public Entity requestBroadcastCraftReaction;
	public boolean requestForceBroadcastStates;
	/**
	 * Refreshed on each long AI cycle; it picks the short-cycle length and whether an idle entity
	 * decides at all.
	 */
	private boolean isVisibleByPlayers;
	
	/**
	 * Set by applyStates when bit 4 of modifiedStates is set, so update re-registers the entity at
	 * positionState.
	 */
	private boolean requestPositionChanged;
	/**
	 * Seconds accumulated toward the next starvation stamina drop.
	 */
	private float lifeTime;
	/**
	 * requestMove and its destination fields are consumed by handleMovement on the next update;
	 * requestDeath is set when health reaches zero and handled at the top of the next update.
	 */
	private boolean requestMove, requestDeath, requestMoveNear;
	public boolean awake;
	private int requestMoveX, requestMoveY;
	
	private boolean requestSendRecipes;
	
	/**
	 * A controlled entity runs its tasks every update and is paused while not connected.
	 */
	public boolean enemy, requestRemoval, controlled, connected;
	
	public int lastAppliedRotation;	
	public InventorySlot<Entity> slot;
	/**
	 * Non-null only while the dna has a container, as kept by applyStates.
	 */
	private Inventory<Entity> inventory;
	
	/**
	 * Detaches the item from any previous owner, then places it either in the equip slots or in a
	 * regular slot and records the parent and slot in the item's pickState. If there is no
	 * inventory, or no slot can take the item, only the item's parent link is cleared and the
	 * method returns.
	 */
	public void addToInventory(Entity item, final int requestedSlot) {
		int actualSlot = requestedSlot;
		if (inventory == null) {
			Ge.log.e(this + " is no longer a container entity");
			item.pickState.removeParent();
			return;
		}
		
		// Removing from the old owner first keeps the item from being listed in two inventories.
		if (item.owner != null) {
			item.owner.removeFromInventory(item);
		}
		item.owner = this;
		
		// put in the equip slot
		if (item.pickState.isEquipped()) {
			inventory.addEquipped(item);
		}
		else {
			// put in inventory
			final InventorySlot<Entity> slot = inventory.add(item, actualSlot);
			if (slot == null) {
				Ge.log.e(this + " cannot add " + item + " to inventory");
				item.pickState.removeParent();
				return;
			}
			else {
				// The inventory may place the item in a slot other than the one requested (for
				// example when -1 or an occupied slot was asked for), so the slot actually used is
				// the one recorded.
				if (actualSlot != slot.slot) actualSlot = slot.slot;
			}
		}
		item.pickState.parentId = id;
		item.pickState.slot = actualSlot;
		
		// sync item with client
		item.requestBroadcastStates = true;
		// A contained item shares its container's position.
		item.setPositionState(positionState);
		requestUpdateInventory = true;
		requestBroadcastStates = true;
	}
	
	/**
	 * Applies the states that were set on this entity.
	 */
	@Override
	public void applyStates() {
		// Bit 1 marks a dna change, so every dna-derived field is recomputed here; dnaState.dna
		// must be non-null at this point.
		if ((modifiedStates & 1) == 1) {
			dna = dnaState.dna;
			enemy = (dna.group & Group.ENEMY) == Group.ENEMY;
			range2 = dna.range * dna.range;
			actionRange2 = dna.actionRange * dna.actionRange;
			evolveGroup = (byte) MathUtils.random(58);
			if (dna.container != null) {
				// An existing inventory is kept when the new dna is still a container, so its
				// items survive the change.
				if (inventory == null) inventory = new Inventory<Entity>(this);
				requestUpdateInventory = true;
			}
			else inventory = null;
			awake = true;
		}
		if ((modifiedStates & 4) == 4) {
			requestPositionChanged = true;
		}
	}
	
	/**
	 * Clears its own flag before sending, so one sendRecipes call produces one message, addressed
	 * only to the session whose player id equals this entity's id.
	 */
	private void broadcastRecipes() {
		requestSendRecipes = false;
		final Recipes p = new Recipes();
		p.id = id;
		p.crafterId = requestCrafterId;
		
		p.dnas = new short[0];
		
		final Session session = S.sessions.getByPlayerId(id);
		if (session != null && session.messenger != null)
			session.messenger.send(22, p);
		
	}
	
	/**
	 * Sends every state of this entity to each session whose player can see it, or to every
	 * session with a player when sending is forced. Afterwards it clears the three broadcast
	 * flags, so one request yields one round of messages.
	 */
	public void broadcastStates() {
		for (int i=0; i<S.sessions.active.length; i++) {
			final Session session = S.sessions.active[i];
			if (session == null) continue;
			
			// send all entity states if the session has a player that can see the entity,
			// or if sending is forced
			final Entity player = session.player;
			if (player != null && (requestForceBroadcastStates || player.canSee(this)))
				sendAllStates(session.messenger);
		}
		
		requestBroadcastStates = false;
		requestForceBroadcastStates = false;
		requestBroadcastCraftReaction = null;
	}
	
	/**
	 * Sends lifeState, which carries the container slot count, to every active session without any
	 * visibility check, then the full states of each contained item.
	 */
	public void broadcastContentItems() {
		requestBroadcastContainer = false;
		
		final ArrayList<Entity> entities = getContainer();
		
		for (int i=0; i<S.sessions.active.length; i++) {
			final Session session = S.sessions.active[i];
			if (session == null) continue;
			
			// first, send the lifeState with updated container size
			session.messenger.send(13, lifeState);
			
			// entity is not a container
			if (entities == null) continue;
			
			for (int ii=0; ii<entities.size(); ii++) {
				Entity item = entities.get(ii);
				item.sendAllStates(session.messenger); 
			}
			Ge.log.v(this + " sent " + entities.size() + " items: broadcastContentItems()");
		}
	}
	
	/**
	 * The recipe's ingredients are read as (amount, dnaId) pairs. For example {2, 5, 1, 7} asks
	 * for two entities of dna 5 and one of dna 7. Ingredients naming this entity's dna are
	 * skipped, one naming the crafter's dna with a positive amount sets consumeCrafter, and the
	 * rest are counted from this inventory. Checking stops at the first ingredient that falls
	 * short. The method returns false only when no ingredient was credited and credits are below
	 * recipe.price. The parameter dna selects the recipe, while this.dna is used for the self
	 * check.
	 */
	public boolean canCraft(final Entity crafter, final Dna dna, final int recipeIndex,
			final int credits, final CraftTask.CraftData data)
	{
		final Dna crafterDna = crafter.dna;
		
		// by default we don't consume any credit
		data.consumeCrafter = false;
		data.entitiesToConsume.clear();
		data.creditToConsume = 0;
		
		final ArrayList<Entity> items = inventory().items;
		
		final ArrayList<Entity> items2 = new ArrayList<Entity>();
		
		int credited = 0;
		Entity entity = null;
		final Recipe recipe = dna.recipes[recipeIndex];
		final short[] dnas = dna.recipes[recipeIndex].ingredients;
		short amount, dnaId;
		
		items2.clear();
		
		// Stepping by two up to length-1 ignores a trailing unpaired value.
		for (int i=0; i<dnas.length-1; i+=2) {
			amount = dnas[i];
			dnaId = dnas[i+1];
			
			// the ingredient is this entity itself, so just go next
			if (dnaId == this.dna.id) {
				continue;
			}
			
			// the ingredient is the crafter itself
			if (dnaId == crafterDna.id) {
				if (amount > 0) data.consumeCrafter = true;
				continue;
			}
			
			short count = 0;
			
			// check if we got enough items
			for (int ii=0; ii<items.size(); ii++) {
				entity = items.get(ii);
				
				if (entity.dna.id == dnaId) {
					// An ingredient with amount 0 or less needs nothing, and count 0 is then not
					// below amount, so it is credited.
					if (amount <= 0) {
						break;
					}
					else {
						items2.add(entity);
						Ge.log.v(this + " will consume: " + entity);
						
						++count;
						if (count == amount) break;
					}
				}
			}
			
			if (count < amount) {
				Ge.log.v(this + " cannot craft: " + dna.name
						+ ", not enough items with dna id " + dnaId);
				break;
			}
			else {
				++credited;
				data.entitiesToConsume.addAll(items2);
			}
			
		}
		
		// no ingredient was credited
		if (credited == 0) {
			// enough credits to cover recipe price ?
			if (credits < recipe.price) {
				Ge.log.v(this + " cannot craft (0 available): " + dna.name);
				return false;
			}
			else data.creditToConsume = recipe.price;
		}
		
		return true;
	}
	
	/**
	 * The drop fails when the target tile is not a valid location for the item, or when a
	 * controlled entity tries to take an item out of another controlled entity's container.
	 */
	public boolean canDrop(Entity item, int x, int y) {
		boolean onLocation = false;
		
		if (!S.pathFinder.isValidLocation(item, x, y))
			Ge.log.v(this + " cannot drop " + item + " at " + x + ":" + y + " - invalid location");
		else if (controlled && item.owner != null && item.owner.controlled && item.owner.id != id)
			Ge.log.v(this + " cannot pick " + item + " from " + item.owner);
		else {
			onLocation = true;
		}
		
		return onLocation;
	}

	/**
	 * slot is a bit mask that must be fully contained in item.dna.equip. With equip 6, slot 2
	 * passes (6 & 2 == 2) and slot 1 fails (6 & 1 == 0). Items not yet in this inventory must also
	 * be unequipped and stackable here, because equipping picks them first.
	 */
	public boolean canEquip(final Entity item, final int slot) {
		boolean x = false;
		if (item != null && id != item.id) {
			// an item outside this inventory gets picked first, so it must not be
			// equipped elsewhere and must fit in the inventory
			if (item.pickState.parentId != id) {
				if (item.pickState.equipped != 0) return x;
				if (!inventory().canStack(item.dna)) {
					Ge.log.v(this + " cannot equip " + item + " (cannot stack)");
					return x;
				}
			}
			// has to be a valid equip slot for the dna
			x = (item.dna.equip & slot) == slot;
		}
		return x;
	}
	
	/**
	 * Requires an item whose dna has action 2 and a container on this entity. A non-empty
	 * container dna list works as a whitelist. Self-picking is refused, and so is taking from a
	 * controlled owner when this entity is itself controlled.
	 */
	public boolean canPick(final Entity item) {
		boolean x = false;
		if (item != null && item.dna != null && Action.match(item.dna.actions, 2) && dna.container != null
				&& inventory != null) {
			
			// a container with a dna list only accepts those dnas
			if (dna.container.dnas.length > 0) {
				boolean found = false;
				for (int i=0; i<dna.container.dnas.length; i++) {
					if (item.dna.id == dna.container.dnas[i]) {
						found = true;
						break;
					}
				}
				if (!found) return x;
			}
			
			if (id != item.id) {
				if (id != item.pickState.id && !inventory.canStack(item.dna))
					Ge.log.v(this + " container is full");
				else {
					if (item.pickState.parentId != id && controlled && item.owner != null && item.owner.controlled)
						x = false;
					else x = true;
				}
			}
		}
		return x;
	}
	
	/**
	 * Items inside a container are visible only to that container. Other entities must be strictly
	 * closer than range. For example, range 10 gives range2 100, and an offset of (6, 8) gives
	 * exactly 100, which is not visible.
	 */
	public boolean canSee(final Entity item) {
		boolean x = true;
		if (item.pickState.isInsideContainer()) {
			if (item.pickState.parentId != id) x = false;
		}
		else {
			final float dx = posX - item.posX, dy = posY - item.posY;
			final float dst2 = dx * dx + dy * dy;
			if (!(dst2 < range2)) {
				x = false;
			}
		}
		return x;
	}
	
	/**
	 * Only an equipped item held directly by this entity can be stripped, and never the entity
	 * itself.
	 */
	public boolean canStrip(final Entity item) {
		return item != null && id != item.id && item.pickState.parentId == id && item.pickState.equipped != 0;
	}
	
	/**
	 * Turns the entity into a projectile from this entity toward target. It removes the entity
	 * from this inventory when it has an owner, clears its parent and equip slot, and computes its
	 * path. Forced broadcast makes every session with a player receive the new cast properties,
	 * even sessions that cannot see it.
	 */
	public void cast(final Entity entity, final Entity target, final boolean spawned, final float speed) {
		entity.castSource = this;
		entity.castTarget = target;
		entity.castSpeed = speed;
		entity.castSpawned = spawned;
		
		// inform the client to update cast properties and remove from inventory
		entity.requestForceBroadcastStates = true;
		entity.requestBroadcastStates = true;
		
		// remove from the inventory if needed
		if (entity.owner != null)
			removeFromInventory(entity);
		entity.pickState.removeParent();
		entity.pickState.equipped = 0;
		entity.calculateCastMovement();
	}

	/**
	 * Builds a path from the current tile to castTarget and announces it to all sessions. For
	 * non-flying casts it first retargets to the closest eligible entity within actionRange whose
	 * tile, taken as a circle of radius 0.5, crosses the straight segment to the target. This
	 * makes a ground projectile hit the first matching entity in its way.
	 */
	private void calculateCastMovement() {
		
		if (path == null) path = new Path(posX, posY);
		
		v1.set(posX, posY);
		v2.set(castTarget.posX, castTarget.posY);
		
		// try to find a better target using interception if the entity doesn't fly
		if (dnaState.dna.fly == 0) {
			final EntityArray result = S.world.entities.queryNear(this, dnaState.dna.actionRange);
			float shortest = Float.MAX_VALUE;
			Entity betterTarget = null;
			for (int i=0; i<result.count; i++) {
				final Entity entity = result.items[i];
				if (entity.id == id // don't hit yourself
						|| castSource.id == entity.id
						|| entity.dna == null // ignore items
						|| !entity.isActive() // ignore inactive entities
						|| entity.pickState.isInsideContainer() // ignore items
						|| entity.dna.group == 0 // ignore neutrals
						|| !Group.match(dnaState.dna.modify, entity.dna.group) // ignore not matching groups
						)
					continue;
					
				if (entity.id != id) {
					v3.set(entity.posX, entity.posY);
					final float dst2 = dst2(entity);
					
					// Among all entities crossing the segment, the one with the smallest squared
					// distance from the projectile wins.
					if (dst2 < shortest && Intersector.intersectSegmentCircle(v1, v2, v3, 0.5f)) {
						betterTarget = entity;
						shortest = dst2;
					}
				}
			}
			if (betterTarget != null) {
				castTarget = betterTarget;
			}
		}
		
		// The node grid is indexed [y][x].
		final Node targetNode = S.pathFinder.nodes[posY][posX];
		path.begin();
		
		path.step(castTarget.posX, castTarget.posY, targetNode.dna, targetNode);
		path.end(posX, posY, targetNode.dna, targetNode);
		
		// notify players so they can "see" the projectile
		walking = true;	
		final MotionState motionState = new MotionState(id);
		motionState.dnaId = dnaState.dna.id;
		motionState.speed = castSpeed;
		path.toMotionState(motionState);
		S.sessions.broadcast(12, motionState);
	}
	
	/**
	 * Adds both deltas and clamps each value to [0, max]. It returns true only when health or
	 * stamina actually changed. At health 95 of 100, +10 gives 100 and returns true; at 100 the
	 * same delta returns false.
	 */
	private boolean changeLifeState(int healthDelta, int staminaDelta) {
		boolean x = false;
		if (healthDelta != 0 || staminaDelta != 0) {
			final short oldHealth = lifeState.health;
			final short oldStamina = lifeState.stamina;
			
			lifeState.health += healthDelta;
			lifeState.stamina += staminaDelta;
			
			if (lifeState.health > dna.maxHealth) {
				lifeState.health = dna.maxHealth;
			}
			else if (lifeState.health < 0) {
				lifeState.health = 0;
			}
			
			if (lifeState.stamina > dna.maxStamina) {
				lifeState.stamina = dna.maxStamina;
			}
			else if (lifeState.stamina < 0) {
				lifeState.stamina = 0;
			}
			
			if (oldHealth != lifeState.health || oldStamina != lifeState.stamina) x = true;
		}
		return x;
	}
	
	/**
	 * Every dna.generate.interval ticks it picks a random dna from the generate list and rolls it
	 * against that dna's abundancy. A passing roll creates the entity here and picks it into this
	 * inventory, or removes it if the pick fails. Nothing is generated while starving at zero
	 * stamina or while the container is full.
	 */
	private void generate() {		
		if (dna.generate == null
				|| (dna.starve && lifeState.stamina <= 0)
				|| isContainerFull()) return;
		
		if (tickCount % dna.generate.interval == 0) {
			Dna generateDna = DnaMap.get(dna.generate.dnas[MathUtils.random(dna.generate.dnas.length - 1)]);
			// random(100) returns 0 to 100 inclusive, so abundancy 100 always passes and abundancy
			// 0 passes about once in 101 rolls.
			if (MathUtils.random(100) <= generateDna.abundancy) {
				Entity generated = S.world.entities.create(generateDna, posX, posY);
				if (!pick(generated)) {
					Ge.log.v(this + " generated " + generated + " but couldn't pick it");
					generated.remove();
				}
			}
		}
	}
	
	public ArrayList<Entity> getContainer() {
		return dna == null || inventory == null? null : inventory().items;
	}
	
	/**
	 * Returns the first equipped item whose modify groups match the target's group, otherwise this
	 * entity itself, so attacks without a matching item use this entity's own dna values.
	 */
	public Entity getModifier(final Entity target) {
		final ArrayList<Entity> items = getContainer();
		if (items != null) {
			final int count = items.size();
			for (int i=0; i<count; i++) {
				final Entity ii = items.get(i);
				if (ii.pickState.equipped != 0
						&& Group.match(ii.dna.modify, target.dna.group))
					return ii;
			}
		}
		return this;
	}
	
	/**
	 * Runs two timers. Each long cycle refreshes visibility and, when awake, makes a new decision.
	 * Each short cycle passes the time accumulated since the last short cycle to the task manager,
	 * or stops all tasks when asleep.
	 */
	private void handleAI(float dt) {
		// long cycle is every 2-7 secs with a random value in between (10 secs while modifying)
		// short cycle triggers the tasks' update
		
		longCycleTime -= dt;
		if (longCycleTime < 0) {
			
			isVisibleByPlayers = dna.cast != null || S.sessions.isVisible(this);
			if (taskManager.currentTask() instanceof ModifyTask) {
				// if it's attacking an "enemy", then no need to hurry ;-)
				longCycleTime = 10f;
			}
			else {
				// Outside a ModifyTask the next decision comes in 2 to 7 seconds, and an entity no
				// player can see skips deciding. The return also skips this frame's short-cycle
				// bookkeeping.
				longCycleTime = MathUtils.random(2f, 7f);
				if (!isVisibleByPlayers) return;
			}
			if (awake) {
				handleAIDecisions();
			}
		}
		
		shortCycleTime -= dt;
		shortCycleTimeAccumulated += dt;
		if (shortCycleTime < 0) {
			// Visible entities update tasks every 0.5 seconds and others every 5 seconds, so a
			// visible entity at 60 frames per second hands about 0.5 seconds to each task update.
			shortCycleTime = isVisibleByPlayers? 0.5f : 5;
			if (awake) {
				taskManager.update(shortCycleTimeAccumulated);
			}
			else stopTasks();
			shortCycleTimeAccumulated = 0;
		}
	}
	
	/**
	 * Decides in priority order: static entities only attack in range, then mobile entities evade
	 * threats, chase targets, follow when too far, or wander. Each branch that assigns a task
	 * returns, so at most one task is requested per decision.
	 */
	private void handleAIDecisions() {
		if (dna.speed == 0) {
			// static entities only attack targets in range
			if (dna.chase > 0) {
				QUERY.groups = dna.chase;
				QUERY.excludeGroups = dna.follow;
				QUERY.useGreaterRange = false;
				QUERY.useTerrain = false;
				QUERY.useRange = true;
				QUERY.resultType = 0;
				final Entity target = S.world.entities.queryTarget(this, QUERY);
				if (target != null) {
					if (modify == null) modify = new Modify();
					modify.id = id;
					modify.targetId = target.id;
					modify.modifierId = getModifier(target).id;
					taskManager.modify(modify);
				}
			}
			return;
		}
		
		boolean doChase = false, doSearch = false;
		Entity target = null;
		
		// run away from threats first
		if (dna.evade > 0) {
			QUERY.groups = dna.evade;
			QUERY.excludeGroups = 0;
			QUERY.useGreaterRange = true;
			QUERY.useTerrain = false;
			QUERY.useRange = true;
			QUERY.resultType = 1;
			final Entity threat = S.world.entities.queryTarget(this, QUERY);
			if (threat != null) {
				if (act == null) act = new Act();
				act.id = id;
				act.targetId = threat.id;
				act.action = 126;
				taskManager.evade(act);
				return;
			}
		}
		
		if (dna.starve) {
			// search only when not fully fed or healed
			float stamina = lifeState.stamina * 100f / dna.maxStamina;
			float health = lifeState.health * 100f / dna.maxHealth;
			if (stamina < 95f || health < 100f)
				doSearch = true;
		}
		else doSearch = true;
		
		if (doSearch) {
			if (dna.chase > 0) {
				QUERY.groups = dna.chase;
				QUERY.excludeGroups = dna.follow;
				QUERY.useGreaterRange = false;
				QUERY.useTerrain = true;
				// Targeting mode 1 searches by path instead of by range, and the result type
				// depends on whether the last path search reached its target.
				if (dna.intelligence.targeting == 1) {
					// search by path instead of by range
					QUERY.useRange = false;
					QUERY.resultType = canReachTarget? (byte) 2 : (byte) 0;
				}
				else {
					QUERY.useRange = true;
					QUERY.resultType = 0;
				}
				target = S.world.entities.queryTarget(this, QUERY);
				if (target != null) {
					doChase = true;
					if (modify == null) modify = new Modify();
					modify.id = id;
					modify.targetId = target.id;
					modify.modifierId = getModifier(target).id;
					taskManager.modify(modify);
				}
			}
			
		}
		
		if (doChase) return;
		
		// otherwise detect if needs to follow or wander around
		if (dna.follow > 0) {
			// will add only if is not currently following anything
			if (taskManager.currentTask() instanceof FollowTask) return;
			QUERY.groups = dna.follow;
			QUERY.excludeGroups = 0;
			QUERY.useGreaterRange = false;
			QUERY.useTerrain = true;
			QUERY.useRange = false;
			QUERY.resultType = 0;
			final Entity entity = S.world.entities.queryTarget(this, QUERY);
			if (entity != null) {
				final float dst = entity.dst(this);
				// if target is outside half radius, follow!
				if (dst > dna.range / 2) {
					if (act == null) act = new Act();
					act.id = id;
					act.targetId = entity.id;
					act.action = 120;
					taskManager.follow(act);
					return;
				}
			}
		}
		
		// Half the time it wanders to a random tile up to r away on each axis, where r is dna.fly
		// or 1. Motion is broadcast only when the path has more than one node.
		if (MathUtils.randomBoolean()) {
			final short r;
			if (dna.fly > 0) {
				r = dna.fly;
			}
			else r = 1;
			if (S.pathFinder.findDirectPath(this, posX, posY,
				posX + MathUtils.random(-r, r), posY + MathUtils.random(-r, r)))
			{
				walking = path != null && path.count > 1;
				if (walking) {
					final MotionState motionState = new MotionState(id);
					motionState.dnaId = dnaState.dna.id;
					path.toMotionState(motionState);
					
					S.sessions.broadcastIfVisible(this, 12, motionState);
				}
			}
		}
	}

	@Override
	public void activated() {
		requestBroadcastStates = true;
	}
	
	/**
	 * Detaches this entity from its owner, marks every contained item for removal, stops tasks,
	 * announces the leave for non-controlled entities and clears dna. After this, evolve returns
	 * early and toString falls back to dnaState.
	 */
	@Override
	public void deactivated() {
		if (owner != null) {
			owner.removeFromInventory(this);
		}
		if (inventory != null) {
			final ArrayList<Entity> items = inventory.items;
			for (int i=0; i<items.size(); i++) {
				items.get(i).requestRemoval = true;
			}
			inventory.clear();
		}
		taskManager.stop();
		if (!controlled) {
			leave.charId = id;
			leave.userId = 0;
			S.sessions.broadcast(2, leave);
		}
		dna = null;
	}
	
	/**
	 * splash 0 removes the dropped item. A splash between 1 and 32766 morphs it into that dna.
	 * Other values keep the dna. In every non-removed case the item is then placed at x, y. A
	 * failing morph is logged so the item is still placed.
	 */
	private void onDrop(final int x, final int y) {
		if (dna == null) Ge.log.e("onDrop " + this + " is not active!");
		else if (dna.splash == 0) {
			Ge.log.v(this + "splashed to nothing");
			// remove item
			remove();
		}
		else {
			if (dna.splash > 0 && dna.splash < 32767) {
				try {
					final Dna splashDna = DnaMap.get(dna.splash);
					Ge.log.v(this + " splashed to " + splashDna.name);
					morph(splashDna);
				}
				catch (Throwable e) {
					Ge.log.e("Failed to drop (splash) " + dna.name , e);
				}
			}
			positionState.set(x, y);
			updatePosition(x, y);
			
			Ge.log.v(this + " was dropped @ " + x + ":" + y);
			
			// sync all its states with the client
			requestBroadcastStates = true;
		}
	}
	
	/**
	 * Returns true when canDrop allowed it and the item was taken out of this inventory and placed
	 * on the ground.
	 */
	public boolean drop(Entity item, final int x, final int y) {
		boolean b = false;
		if (canDrop(item, x, y)) {
			removeFromInventory(item);
			// this entity was evicted and/or dropped (splash)
			item.onDrop(x, y);
			b = true;
		}
		return b;
	}
	
	public float dst(float x, float y) {
		x -= posX;
		y -= posY;
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public float dst(final Entity entity) {
		float dx = posX - entity.posX;
		float dy = posY - entity.posY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Squared distance, used where only comparisons matter.
	 */
	public float dst2(final Entity entity) {
		float dx = posX - entity.posX;
		float dy = posY - entity.posY;
		return dx * dx + dy * dy;
	}
	
	/**
	 * Picks the item first if this entity does not own it. Whatever is equipped in exactly the
	 * same slot value is then stripped back to the inventory. If that strip fails, the old item is
	 * dropped and picked again after the new item is equipped.
	 */
	public boolean equip(final Entity item, final byte slot) {
		boolean equipped = false;
		if (canEquip(item, slot)) {
			
			if (item.owner != this) {
				if (!pick(item)) {
					Ge.log.v(dna.name + " can't pick/equip " + item);
					return false;
				}
			}
			
			// try to strip an equipped item if required
			final ArrayList<Entity> items = getContainer();
			Entity unequipOnDrop = null;
			if (items != null) {
				for (int i=0; i<items.size(); i++) {
					final Entity entity = items.get(i);
					if (entity.pickState.equipped == slot) {
						if (!strip(entity, -1))
							unequipOnDrop = entity;
						break;
					}
				}
			}
			
			inventory.equip(item, item.pickState.slot);
			item.pickState.equipped = slot;
			item.positionState.set(posX, posY);
			item.setPositionState(item.positionState);
			
			item.requestBroadcastStates = true;
			requestUpdateInventory = true;
			
			// Called for its side effect: the flag was just set, so this refreshes
			// lifeState.container.
			inventory();
			
			if (unequipOnDrop != null) {
				pick(unequipOnDrop);
			}
			
			equipped = true;
			
			Ge.log.v(dna.name + " equipped " + item);
		}
		return equipped;
	}
	
	/**
	 * tickCount advances even before a dna is set. Spawning and generating happen only outside
	 * containers and while the world holds fewer than 50000 entities. Contained entities resolve
	 * their owner and stop here when inside a stash. Then come morphing or expiry, the
	 * waking-hours check and wave handling.
	 */
	public void evolve() {
		++tickCount;
		
		if (dna == null) {
			Ge.log.v(this + " dna is not activated yet");
			return;
		}
		
		if (S.world == null || S.world.entities == null) {
			Ge.log.e(this + " evolve failed, world is null");
			return;
		}
		
		final boolean insideContainer = pickState.isInsideContainer();
		
		if (!insideContainer && S.world.entities.count() < 50000) {
		
			// spawn children
			if (dna.spawn != null && tickCount % dna.spawn.interval == 0) {
				// This local dna is the child's; this.dna is still used for the spawn list.
				final Dna dna = DnaMap.get(this.dna.spawn.dnas[MathUtils.random(this.dna.spawn.dnas.length - 1)]);
				boolean canSpawn;
				if (S.world.spawnOnlyStaticEntities) {
					canSpawn = dna.speed == 0; // spawn only static entities
				}
				else canSpawn = true;
				if (canSpawn) spawn(dna, this.dna.spawn.range, false);
			}
			
			// generate items
			generate();
		}
		
		// an entity inside a container looks up its owner if missing
		if (insideContainer) {
			if (owner == null) {
				owner = S.entity(pickState.parentId);
				if (owner == null) {
					Ge.log.e("evolve(): " + this + " owner is null, expected " + pickState.parentId);
					return;
				}
			}
			if (owner.dnaState.dna.container != null && owner.dnaState.dna.container.stash) {
				// entity is inside a stash container
				return;
			}
		}
		
		if (this.dna.morph != null && tickCount % this.dna.morph.delay == 0) {
			// An empty morph list means the entity simply disappears when the delay elapses.
			if (dna.morph.dnas.length > 0) {
				morph(DnaMap.get(this.dna.morph.dnas[MathUtils.random(this.dna.morph.dnas.length - 1)]));
			} else remove();
		} else if (this.dna.expire > 0 && tickCount % this.dna.expire == 0) {
			remove();
		}
		
		// is it awake at this hour?
		if (dna.starve && lifeState.health < dna.maxHealth) {
			// hurt starving entities are always awake
			awake = true;
		}
		else {
			awake = true;
			if (dna.activeHours != null) {
				final byte start = this.dna.activeHours.start;
				final byte end = this.dna.activeHours.end;
				final int hour = S.world.worldState.getHours();
				// The active window includes both ends and wraps around midnight when start is not
				// below end. Window 8 to 18 is awake at hour 18 and asleep at 19. Window 20 to 6
				// is awake at 23 and asleep at 10. start equal to end keeps the entity awake at
				// every hour.
				if (start < end) {
					awake = !(hour < start || hour > end);
				}
				else awake = hour >= start || hour <= end;
			}
		}
		
		// needs to wake up the wave?
		if (this.dna.wave > 0) {
			S.logic.startWave(this);
		}
		
		// needs to keep waving?
		if (this.dna.spawnWave && awake) {
			S.logic.spawnNextSquad(this);
		}
	}
	
	public boolean exists() {
		return created && !requestDeath && !requestRemoval;
	}

	/**
	 * Searches this container first and then each owner up the chain, returning the first item
	 * whose dna id is in dnas.
	 */
	public Entity findItemToCast(final short[] dnas) {
		final ArrayList<Entity> items = getContainer();
		Entity x;
		if (items != null) {
			for (int i=0, n=items.size(); i<n; i++) {
				x = items.get(i);
				for (int ii=0; ii<dnas.length; ii++) {
					if (x.dnaState.dna.id == dnas[ii]) return x;
				}
			}
		}
		
		if (owner != null)
			return owner.findItemToCast(dnas);
		
		return null;
	}
	
	public boolean inActionRange(float x, float y) {
		x -= posX;
		y -= posY;
		if (!(x * x + y * y <= actionRange2)) return false;
		return true;
	}
	
	/**
	 * A diagonal neighbour, with both offsets equal to ±1, counts as distance 1. This lets
	 * actionRange 1 cover all eight neighbours, whose diagonal would otherwise give 2.
	 */
	public boolean inActionRange(int x, int y) {
		x -= posX;
		y -= posY;
		
		if (x == 1 || x == -1)
			if (y == 1 || y == -1)
				x = 0;
		
		if (!(x * x + y * y <= actionRange2)) return false;
		
		return true;
	}
	
	/**
	 * The entity itself and items it holds are always in action range.
	 */
	public boolean inActionRange(final Entity target) {
		if (target.id == id
		|| target.pickState.parentId == id
		|| inActionRange(target.posX, target.posY)) return true;
		return false;
	}

	/**
	 * Uses the same diagonal-neighbour rule as the integer inActionRange, against the given radius
	 * instead of actionRange2.
	 */
	public boolean inRange(final Entity entity, final float radius) {
		int x = entity.posX - posX;
		int y = entity.posY - posY;
		
		if (x == 1 || x == -1)
			if (y == 1 || y == -1)
				x = 0;
		
		if (!(x * x + y * y <= (radius * radius))) return false;
		
		return true;
	}
	
	/**
	 * Returns the listed fields to their defaults. Fields not listed here, such as tickCount,
	 * lifeTime, castSource and the AI timers, keep their previous values.
	 */
	@Override
	public void init() {
		dna = null;
		owner = null;
		slot = null;
		inventory = null;
		castTarget = null;
		terrainDna = null;
		healthModifier = 0;
		staminaModifier = 0;
		modifyFactor = 1f;
		speedModifier = 0;
		speedMultiplier = 1f;
		pathFindRangeScale = 1;
		requestBroadcastStates = false;
		requestBroadcastContainer = false;
		requestBroadcastCraftReaction = null;
		requestForceBroadcastStates = false;
		requestUpdateInventory = false;
		requestMove = false;
		requestRemoval = false;
		canReachTarget = true;
		walking = false;
		speedAffected = false;
		enemy = false;
		connected = false;
		requestDeath = false;
		taskManager.stop();
		if (path != null) path.clear();
	}
	
	/**
	 * Returns null for non-containers and clears the update flag. Otherwise it recounts occupied
	 * slots into lifeState.container only when requestUpdateInventory is set, which makes this the
	 * point where inventory changes reach the life state.
	 */
	public Inventory<Entity> inventory() {
		if (dnaState.dna.container == null) {
			// entity is not a container
			requestUpdateInventory = false;
			Ge.log.v(this + " is not a container");
			return null;
		}
		else if (requestUpdateInventory) {
			requestUpdateInventory = false;
			lifeState.container = (short) inventory.occupiedSlots();
		}
		return inventory;
	}
	
	/**
	 * A controlled entity counts as active only while its session is connected.
	 */
	public boolean isActive() {
		return controlled? connected && active : active;
	}
	
	public boolean isContainerFull() {
		return dnaState.dna.container != null && inventory().occupiedSlots() == inventory.totalSlots;
	}

	@Override
	protected void loading() {
	}
	
	/**
	 * Applies the modifier's health and stamina deltas from this entity to target, and to every
	 * other matching entity within modifyRange. It returns true when the effect was accumulated or
	 * when the target's life state changed. An equipable modifier does nothing unless equipped.
	 */
	public boolean modify(Entity target, Entity modifier) {
		Ge.log.v(this + " modify " + target
			+ " modifier.dna.modifyHealth=" + modifier.dna.modifyHealth);
		
		boolean doModified = false;
		
		// modifier is disarmed
		if (modifier.dna.equip != 0 && modifier.pickState.equipped == 0) {
			Ge.log.v(this + " cannot modify " + target + " with "
				+ modifier + " because it's not equipped");
			return doModified;
		}
		
		// adjust amount of modification based on the stamina
		// which is 0.1 for zero stamina or 1 from 50% up
		final float staminaModifier = 2.0f * ((float) lifeState.stamina / dna.maxStamina);
		// Power is twice the stamina fraction, capped at 1, with 0.1 at zero stamina. Stamina 20
		// of 100 gives 0.4, 60 of 100 gives 1, 0 gives 0.1.
		final float power = staminaModifier > 1? 1 : (staminaModifier > 0? staminaModifier : 0.1f);
		
		// deltas with a random factor each
		final int healthDelta = MathUtils.round(power * modifier.dna.modifyHealth * MathUtils.random(1.0f, 1.05f) * target.modifyFactor);
		final int staminaDelta = MathUtils.round(power * modifier.dna.modifyStamina * MathUtils.random(1.0f, 1.05f) * target.modifyFactor);
		
		if (modifier.dna.modifyRange > 0) {
			final EntityArray targetsInRange = S.world.entities.queryTargetsInRange(this,
				modifier.dna.modifyRange, modifier.dna.modify, 0);

			for (int i=0; i<targetsInRange.count; i++) {
				final Entity entity = targetsInRange.items[i];

				// ignore self, modifier and target; the main target is modified at the end
				if (entity == this || entity == modifier || entity == target) continue;
				
				entity.awake = true;

				// Accumulating modifiers are applied over time by update instead of at once.
				if (modifier.dna.modifyAccumulate) {
					modifier.react(Reaction.HIT, entity.id);
					entity.accumulateModifier(healthDelta, staminaDelta, modifier.dna.modifySpeed);
				}
				else if (entity.changeLifeState(healthDelta, staminaDelta)) {
					modifier.react(Reaction.HIT, entity.id);
				}
				Ge.log.v(this + " modified " + entity + " with " + modifier + " explosion");
			}
		}
		
		// player is holding the equipment, so it wears out
		if (controlled && modifier.pickState.equipped != 0) {
			modifier.lifeState.health--;
			if (modifier.lifeState.health <= 0) {
				modifier.lifeState.health = 0;
				drop(modifier, posX, posY);
			}
			modifier.setLifeState(modifier.lifeState);
			S.sessions.getByPlayerId(id).messenger.send(13, modifier.lifeState);
		}
		
		// apply modification to the target state
		target.awake = true;
		if (modifier.dna.modifyAccumulate) {
			target.accumulateModifier(healthDelta, staminaDelta, modifier.dna.modifySpeed);
			doModified = true;
		}
		else {
			doModified = target.changeLifeState(healthDelta, staminaDelta);
		}
		
		return doModified;
	}
	
	/**
	 * Adds the deltas to running modifiers clamped to [-100, 100]; update then fades and applies
	 * them. A nonzero speed delta marks speedAffected so handleMovement requests a new path when
	 * the current one ends.
	 */
	private void accumulateModifier(int healthDelta, int staminaDelta, int speedDelta) {
		healthModifier += healthDelta;
		staminaModifier += staminaDelta;
		speedModifier += speedDelta;
		
		if (healthModifier < -100) healthModifier = -100;
		else if (healthModifier > 100) healthModifier = 100;
		
		if (staminaModifier < -100) staminaModifier = -100;
		else if (staminaModifier > 100) staminaModifier = 100;
		
		if (speedModifier < -100) speedModifier = -100;
		else if (speedModifier > 100) speedModifier = 100;
		
		if (speedDelta != 0) speedAffected = true;
	}
	
	/**
	 * Density is removed before the change and added again at the end for the new dna. The entity
	 * is removed instead of morphed when it sits in a container and the new dna cannot be picked,
	 * or when the tile is invalid for the new dna and not collided by this entity.
	 */
	public void morph(Dna nextDna) {
		
		S.pathFinder.removeDensity(this);
		
		if (pickState.isInsideContainer() && !Action.match(nextDna.actions, 2)) {
			Ge.log.v(this + " morphing inside a container, but cannot be picked");
			remove();
		}
		else {
			
			// the morphed entity can't stay at this location, remove it from game
			if (!S.pathFinder.isValidLocation(nextDna, posX, posY)) {
				final Node node = S.pathFinder.nodes[posY][posX];
				if (!node.isCollider(this)) {
					Ge.log.v(this + " tried to morph to " + nextDna.name
						+ " at an invalid location: " + posX + ":" + posY
						+ " " + node.dna.name
						+ " density=" + node.dna.density + " surface=" + node.dna.surface
						+ " mobility=" + nextDna.mobility);
					remove();
					return;
				}
			}
			
			final Dna oldDna = dna;
			final CharState oldCharState = charState;
			final LifeState oldLifeState = lifeState;
			final PickState oldPickState = pickState;
			
			// if the new morphed entity is NOT a container and the old was, drop all its items
			if (nextDna.container == null && dna.container != null) {
				// iterate over a copy since dropping modifies the inventory
				final ArrayList<Entity> copy = new ArrayList<Entity>(getContainer());
				if (copy != null) {
					for (final Entity entity : copy) {
						if (drop(entity, posX + MathUtils.random(-1, 1), posY + MathUtils.random(-1, 1)))
							entity.requestRemoval = true;
					}
					copy.clear();
				}
			}
			
			// remember the health and stamina ratio (percent)
			final float healthRatio = (float) oldLifeState.health / (float) oldDna.maxHealth,
				staminaRatio = (float) oldLifeState.stamina / (float) oldDna.maxStamina;
			
			reset(nextDna, posX, posY, positionState.rotation, nextDna.maxHealth, nextDna.maxStamina);
			
			// apply keeping previous percentage
			dna = nextDna;
			lifeState.health = (short) (dna.maxHealth * healthRatio);
			lifeState.stamina = (short) (dna.maxStamina * staminaRatio);
			// These caps matter when the old value exceeded the old maximum, which makes a ratio
			// above 1.
			if (lifeState.health > dna.maxHealth) lifeState.health = dna.maxHealth;
			if (lifeState.stamina > dna.maxStamina) lifeState.stamina = dna.maxStamina;
			
			// other states
			setLifeState(lifeState);
			if (oldCharState != null) {
				charState = oldCharState;
				setCharState(charState);
			}
			// The old parent link is restored. If the new dna cannot be equipped in its current
			// slot, the item is stripped back into the parent's inventory.
			if (oldPickState.isInsideContainer()) {
				final Entity parent = S.entity(oldPickState.parentId);
				setPickState(oldPickState);
				if (pickState.isEquipped() && !parent.canEquip(this, pickState.equipped)) {
					parent.strip(this, -1);
				}
			}
			requestMove = false;

			requestBroadcastStates = true;
			applyStates();
			S.pathFinder.updateDensity(this, posX, posY);
			
			// when the new dna has the wave condition, then just go!
			if (dna.wave > 0) {
				S.logic.startWave(this);
			}
		}
	}

	public void move(int destinationX, int destinationY) {
		move(destinationX, destinationY, false);
	}
	
	/**
	 * Only records the request; handleMovement searches the path on the next update. A destination
	 * equal to the current tile leaves no request, and contained entities cannot move.
	 */
	public void move(int destinationX, int destinationY, boolean near) {
		requestMove = false;
		if (pickState.isInsideContainer()) {
			Ge.log.v(this + " cannot move, is inside a container");
			return;
		}
		if (destinationX != posX || destinationY != posY) {
			requestMove = true;
			requestMoveNear = near;
			requestMoveX = destinationX;
			requestMoveY = destinationY;
		}
	}
	
	public boolean pick(Entity entity) {
		return pick(entity, -1);
	}
	
	public boolean pick(Entity entity, final int slot) {
		boolean b = false;
		if (canPick(entity)) {
			addToInventory(entity, slot);
			b = true;
		}
		return b;
	}
	
	/**
	 * visual reactions to any action
	 */
	public void react(final byte action, final int id) {
		if (responseAct == null) responseAct = new Act();
		responseAct.id = this.id;
		responseAct.action = action;
		responseAct.targetId = id;
		S.sessions.broadcastIfVisible(this, 21, responseAct);
	}
	
	/**
	 * marks this entity as removable
	 */
	public void remove() {
		requestRemoval = true;
	}
	
	/**
	 * Clears the item's owner, slot and equip state even when this entity has no inventory, and
	 * flags both entities for resending.
	 */
	public void removeFromInventory(Entity item) {
		item.owner = null;
		if (inventory == null) {
			Ge.log.e(this + "is not a container");
		}
		else {			
			inventory.remove(item, item.pickState.slot);
		}
		item.pickState.removeParent();
		item.pickState.slot = -1;
		item.pickState.equipped = 0;
		item.requestBroadcastStates = true;
		
		requestUpdateInventory = true;
		requestBroadcastStates = true;
	}
	
	/**
	 * Moves to a new spawn location with full health and stamina and a container count of 0. It
	 * stops tasks, sends states immediately instead of waiting for update, and ends any running
	 * wave.
	 */
	private void respawn() {
		S.world.findSpawnLocation(this, positionState);
		lifeState.health = dna.maxHealth;
		lifeState.stamina = dna.maxStamina;
		lifeState.container = 0;
		setPositionState(positionState);
		setLifeState(lifeState);
		walking = false;
		requestMove = false;
		stopTasks();
		requestBroadcastStates = true;
		requestBroadcastContainer = true;
		updatePosition(positionState.x, positionState.y);
		inventory();
		broadcastStates();
		react(Reaction.RESPAWN, id);
		S.logic.stopWave();
	}
	
	public void rotate(int rotation) {
		// Positive turns wrap with modulo and negative turns add 360 once. 350 + 20 gives 10, and
		// 10 - 30 gives 340.
		if (rotation > 0) positionState.rotation = (positionState.rotation + rotation) % 360;
		else {
			positionState.rotation += rotation;
			if (positionState.rotation < 0) positionState.rotation += 360;
		}
		
		Ge.log.v(this + " rotated to " + positionState.rotation);
		S.sessions.broadcastIfVisible(this, 11, positionState);
	}
	
	/**
	 * The container count is refreshed first, so the lifeState sent is current; charState is sent
	 * only when present.
	 */
	public void sendAllStates(Messenger messenger) {
		if (requestUpdateInventory) {
			inventory();
		}
		messenger.send(9, dnaState);
		messenger.send(11, positionState);
		messenger.send(13, lifeState);
		messenger.send(14, pickState);
		if (charState != null) messenger.send(10, charState);
		
		if (requestBroadcastCraftReaction != null)
			react(Reaction.CRAFT, requestBroadcastCraftReaction.id);
	}
	
	/**
	 * only marks the recipes to be sent on the next update
	 */
	public void sendRecipes(int templateDnaId) {
		requestCrafterId = templateDnaId;
		requestSendRecipes = true;
	}
	
	/**
	 * Picks a tile up to range away on each axis and clamps it to [1, size - 1]. For example, posX
	 * 2 with range 5 yields -3 to 7, clamped to 1 to 7. Non-instant spawns skip dense tiles,
	 * unsuitable surfaces, occupied tiles, starving parents and failed abundancy rolls; instant
	 * spawns skip all of these checks.
	 */
	private void spawn(final Dna childDna, final int range, final boolean instant) {
		int x = posX + MathUtils.random(-range, range);
		int y = posY + MathUtils.random(-range, range);
		if (x < 1) x = 1;
		else if (x >= S.world.size) x = S.world.size - 1;
		if (y < 1) y = 1;
		else if (y >= S.world.size) y = S.world.size - 1;
		
		if (!instant) {

			final Node node = S.pathFinder.nodes[y][x];
			
			// don't spawn into tall buildings, high mountains, bushs, etc
			if (node.dna.density >= 100) return;
			
			// don't spawn on a surface the child can't move on
			if (childDna.mobility > 0 && (node.dna.surface & childDna.mobility) == 0) return;
			
			// don't spawn if another entity exists
			if (node.getCollider() != null) return;
			
			// don't spawn if starving or the abundancy roll didn't pass
			if (childDna.starve && lifeState.stamina <= 0 || MathUtils.random(100) > childDna.abundancy) return;
		}
		
		S.world.entities.create(childDna, x, y);
	}
	
	/**
	 * Runs on death. It empties the inventory onto this tile, spawns the drop dna after an
	 * abundancy roll, then spawns the split products. Items that cannot be dropped are marked for
	 * removal.
	 */
	private void split() {
		// drop all items in the ground
		if (inventory != null) {
			// Entities in group ENEMY keep each item with only about a one in ten chance. The other
			// items are removed rather than dropped.
			boolean noSplash = Group.match(dna.group, Group.ENEMY);
			ArrayList<Entity> items = new ArrayList<Entity>(inventory.items);
			for (int i=0; i<items.size(); i++) {
				Entity entity = items.get(i);
				if (noSplash && MathUtils.random() > 0.1f) {
					entity.requestRemoval = true;
					continue;
				}
				boolean dropped = drop(entity, posX, posY);
				// Sent immediately so clients see the item leave the container before any later
				// disposal.
				entity.broadcastStates(); // sync item drop!
				
				if (!dropped) {
					entity.requestRemoval = true;
					continue;
				}
			}
		}
		if (dna.drop > 0) {
			final Dna dropDna = DnaMap.get(dna.drop);
			if (MathUtils.random(100) <= dropDna.abundancy) {
				spawn(dropDna, 0, true);
			}
		}
		// Entities that die inside a container produce no split products.
		if (dna == null || dna.split == null || pickState == null || pickState.isInsideContainer()) return;
		final short[] amountsAndDnas = dna.split.amountsAndDnas;
		final short range = dna.split.range;
		int amount;
		Dna splitDna;
		// Products are (amount, dna) pairs read at odd indices. For example, {3, 12} makes three
		// spawn attempts of dna 12, each rolled against abundancy only when split.random is set.
		for (int i=0; i<amountsAndDnas.length; i++) {
			if (i % 2 != 0) {
				amount = amountsAndDnas[i-1];
				splitDna = DnaMap.get(amountsAndDnas[i]);
				while (amount > 0) {
					if (!dna.split.random || MathUtils.random(100) <= splitDna.abundancy)
						spawn(splitDna, range, true);
					--amount;
				}
			}
		}
	}
	
	/**
	 * Stops this entity's tasks and recursively those of everything it contains.
	 */
	public void stopTasks() {
		taskManager.stop();
		final ArrayList<Entity> items = getContainer();
		if (items == null) return;
		
		final int count = items.size();
		
		for (int i=0; i<count; i++) {
			items.get(i).stopTasks();
		}
	}

	/**
	 * @return true if the equipped item was moved back into the inventory
	 */
	public boolean strip(final Entity item, int index) {
		// When no inventory slot is free, the item is dropped on this tile and false is returned;
		// an item that is not equipped is left alone.
		if (item.pickState.isEquipped()) {
			final InventorySlot<Entity> slot = inventory.strip(item, index);
			if (slot != null) {
				item.pickState.equipped = 0;
				item.pickState.slot = slot.slot;
				item.requestForceBroadcastStates = true;
				item.requestBroadcastStates = true;
				requestUpdateInventory = true;
				requestBroadcastStates = true;
				return true;
			}
			else {
				drop(item, posX, posY);
			}
		}
		return false;
	}

	/**
	 * Morphs into dna.switchTo when it is positive.
	 */
	public void switchDna() {
		// switch dna
		if (dna.switchTo > 0) {
			final Dna switchDna = DnaMap.get(dna.switchTo);
			Ge.log.s(dna.name + " switching to " + switchDna.name);
			morph(switchDna);
			requestBroadcastStates = true;
		}
	}
	
	@Override
	public String toString() {
		return dna != null? dna.name + ":" + id : dnaState != null && dnaState.dna != null?
			dnaState.dna.name + ":" + id : "[NO-DNA]:" + id;
	}
	
	/**
	 * Order matters. Death is settled first, so a remove() it causes is disposed in the same call.
	 * Disposal returns at once, and a controlled entity without a connection does nothing more.
	 * Pending broadcasts go out before movement, then tasks or AI run, and finally modifiers,
	 * death detection and starvation.
	 */
	@Override
	protected void update(float dt) {
		
		if (requestDeath) {
			requestDeath = false;
			split();
			if (dna.wave > 0) {
				// refill wave entity health
				lifeState.health = dna.maxHealth;
				lifeState.stamina = dna.maxStamina;
				setLifeState(lifeState);
				// wave is done, the next wave can start now
				S.logic.stopWave();
			}
			else if (dna.respawn != null) {
				respawn();
			}
			else remove();
		}
		
		if (requestRemoval) {
			S.world.entities.dispose(id);
			return;
		}
		
		if (controlled && !connected)
			return;
		
		if (requestPositionChanged) {
			updatePosition(positionState.x, positionState.y);
		}
		
		if (requestBroadcastStates) {
			broadcastStates();
		}
		
		if (requestBroadcastContainer) {
			broadcastContentItems();
		}
		
		if (requestSendRecipes) {
			broadcastRecipes();
		}
		
		if (dna == null) {
			Ge.log.e("dna is null for " + this);
			return;
		}
		
		// A cast projectile follows its cast path instead of normal movement and AI; movement
		// errors are logged so one entity cannot stop the update.
		if (castTarget != null) {
			handleCastMovement(dt);
		}
		else if (dna.speed > 0) {
			try { handleMovement(dt); }
			catch (Throwable e) { Ge.log.e("Warning! handle movement failed for " + this , e); }
		}
		
		if (controlled) {
			taskManager.update(dt);
		}
		// contained items follow their owner
		else if (owner != null) {
			// Contained items copy their owner's tile each update, and only equipped ones run
			// tasks.
			posX = owner.posX;
			posY = owner.posY;
			
			// update equipped items
			if (pickState.isEquipped()) {
				taskManager.update(dt);
			}
		}
		// castEntity ignores any AI decision
		else if (castTarget == null
		&& (dna.speed > 0
				|| dna.starve
				|| dna.activeHours != null
				|| dna.cast != null)
		) {
			handleAI(dt);
		}
		
		int rateHealth = 0;
		// Healing scales with the stamina fraction and truncates. heal 4 at stamina 50 of 100
		// gives 2 per step.
		if (dna.heal > 0 && lifeState.health < dna.maxHealth) {
			// heal in proportion to the stamina
			rateHealth = (int) ((float) (dna.heal * lifeState.stamina) / (float) dna.maxStamina);
		}
		
		// modifiers
		if (healthModifier != 0 || staminaModifier != 0 || speedModifier != 0 || rateHealth != 0) {
			accumulatedModifiersTimer += dt;
			if (accumulatedModifiersTimer > ACCUMULATED_RATE) {
				accumulatedModifiersTimer = 0;
				
				// modifiers fade towards zero
				boolean notify = false;
				if (healthModifier < 0) {
					++healthModifier;
					notify = true;
				}
				else if (healthModifier > 0) {
					--healthModifier;
					notify = true;
				}
				if (staminaModifier < 0) {
					++staminaModifier;
					notify = true;
				}
				else if (staminaModifier > 0) {
					--staminaModifier;
					notify = true;
				}
				if (speedModifier < 0) {
					speedModifier += SPEED_MODIFIER_FACTOR; if (speedModifier > 0) speedModifier = 0;
					notify = true;
				}
				else if (speedModifier > 0) {
					speedModifier -= SPEED_MODIFIER_FACTOR; if (speedModifier < 0) speedModifier = 0;
					notify = true;
				}
				
				if (changeLifeState(healthModifier + rateHealth, staminaModifier)) {
					if (notify) {
						react(Reaction.MODIFY, id);
					}
					S.sessions.broadcastIfVisible(this, 13, lifeState);
				}
				
				// speedModifier -50 gives a multiplier of 0.5, and +100 gives 2.
				speedMultiplier = (float) speedModifier / 100f + 1;
			}
		}
		else {
			accumulatedModifiersTimer = 0;
			speedMultiplier = 1;
		}
		
		// Death is only flagged here; split and respawn or removal happen at the top of the next
		// update. The owner is asked to resend its states.
		if (lifeState.health <= 0) {
			if (owner != null) {
				owner.requestBroadcastStates = true;
			}
			react(Reaction.DEAD, id);
			requestDeath = true;
			walking = false;
			if (path != null) path.clear();
		}
		else if (dna.starve && !pickState.isInsideContainer()) {
			lifeTime += dt;
			if (lifeTime > STAMINA_DROP_RATE) {
				lifeTime = 0;
				if (changeLifeState(0, controlled? STAMINA_DROP_PLAYER_AMOUNT : STAMINA_DROP_AMOUNT))
					S.sessions.broadcastIfVisible(this, 13, lifeState);
			}
		}
	}
	
	/**
	 * moves a cast entity towards its target and applies the modification on reaching it
	 */
	private void handleCastMovement(float dt) {
		
		if (!castTarget.active || castTarget.requestDeath || castTarget.requestRemoval
				|| !inActionRange(castTarget)) {
			walking = path.move(path.x, path.y, castSpeed, dt, true);
			int cx = MathUtils.round(path.x),
				cy = MathUtils.round(path.y);
			// positionState changes only when the entity grid accepted the move.
			if (updatePosition(cx , cy)) {
				positionState.x = cx;
				positionState.y = cy;
			}
			// path reached its end
			if (!walking) {
				castTarget = null;
				if (castSpawned) {
					requestDeath = true;
				}
			}
		}
		else {
			if (modify(castTarget, this)) {
				S.sessions.broadcastIfVisible(castTarget, 13, castTarget.lifeState);
				react(Reaction.ATTACK, castTarget.id);
				castTarget.react(Reaction.HIT, id);
			}
			
			// the target may modify this entity back
			if (Group.match(castTarget.dna.modify, dna.group)) {
				if (castTarget.modify(this, castTarget))
					S.sessions.broadcastIfVisible(this, 13, lifeState);
			}
			
			castTarget = null;
			if (castSpawned) {
				requestDeath = true;
			}
			walking = false;
		}
	}
	
	/**
	 * Pending move requests are resolved first: a direct path for flyers, and a range-limited
	 * search otherwise. Each failure widens the next search, so pathRange 20 grows to 40, then 60,
	 * until a success resets it. Motion is broadcast only for paths with more than one node.
	 */
	private void handleMovement(float dt) {
		
		if (requestMove) {
			requestMove = false;
			
			if (dna.fly > 0) S.pathFinder.findDirectPath(this, posX, posY, requestMoveX, requestMoveY);
			else {
				final int pRange = dna.intelligence.pathRange * pathFindRangeScale;
				final boolean diagonal = dna.intelligence.pathMode == 1;
				canReachTarget = S.pathFinder.findPath(this, posX, posY,
							requestMoveX, requestMoveY, pRange, diagonal, requestMoveNear);
				if (!canReachTarget) {
					++pathFindRangeScale;
				}
				else pathFindRangeScale = 1;
				
				// unreachable target
				if (controlled && !canReachTarget) {
					react(Reaction.STUCK, id);
				}
			}
			
			walking = path == null || path.count <= 1? false : true;
			
			if (walking) {
				// entity found the requested path!
				final MotionState motionState = new MotionState(id);
				motionState.dnaId = dna.id;
				path.speed = dna.speed;
				path.toMotionState(motionState);
				S.sessions.broadcastIfVisible(this, 12, motionState);
			}
		}
		
		if (walking) {
			// Effective speed is dna.speed times speedMultiplier, halved at zero stamina and never
			// below 0.01. Speed 2 with multiplier 0.5 at zero stamina moves at 0.5.
			float moveSpeed = dna.speed * speedMultiplier;
			
			// no stamina halves the movement speed
			if (lifeState.stamina == 0) moveSpeed *= 0.5;
			
			if (moveSpeed <= 0) moveSpeed = 0.01f; // nearly stopped
			walking = path.move(path.x, path.y, moveSpeed, dt, dna.fly > 0);

			// A path that ended because density changed or a speed modifier was applied triggers a
			// new search toward the same destination.
			if (!walking && (path.densityChanged || speedAffected)) {
				speedAffected = false;
				// request a new path
				requestMove = true;
				
				final MotionState motionState = new MotionState(id);
				path.toMotionState(motionState);
				S.sessions.broadcastIfVisible(this, 12, motionState);
			}

			// The path position is fractional, so it is rounded to the nearest tile.
			int cx = MathUtils.round(path.x),
				cy = MathUtils.round(path.y);
			if (updatePosition(cx , cy)) {
				positionState.x = cx;
				positionState.y = cy;
				if (path.movementDetected) {
					S.sessions.broadcastIfVisible(this, 11, positionState);
				}
			}
		}
	}
	
	/**
	 * Delegates the move to the world's entity grid and returns whether it happened. The terrain
	 * cache is refreshed on a move or when still empty. Any exception is logged and reported as no
	 * move.
	 */
	public boolean updatePosition(final int toX, final int toY) {
		boolean moved;
		if (S.world.entities == null) moved = false;
		else {
			try {
				moved = S.world.entities.updatePosition(this, toX, toY);
				if (moved || terrainDna == null) {
					// cache the terrain dna
					terrainDna = S.pathFinder.getDnaAt(toX, toY);
					positionState.terrainDna = (short) terrainDna.id;
				}
			}
			catch (Throwable e) {
				Ge.log.e("Failed to update position " + this, e);
				moved = false;
			}
		}
		return moved;
	}
}
