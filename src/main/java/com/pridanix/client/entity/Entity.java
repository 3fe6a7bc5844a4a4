/*
 * Client-side mirror of a server entity whose fields init resets for reuse. applyStates turns each
 * changed state bit into local fields: dna, controller, name label, path, life ratios and
 * container owner. react queues action reactions, and later frames play them through the
 * controller. update runs each frame: it rebuilds the inventory when containerChanged is set,
 * removes idle unowned entities that are out of range, and moves entities along their path while
 * awake. It also feeds visible entities into vision, lights and emission. Entities share global
 * client state through C, including the entity pool scanned to fill inventories and the messenger
 * used for queries and drops.
 */
package com.pridanix.client.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.C;
import com.pridanix.client.controller.Emission;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.particle.ParticleController;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.inventory.Inventory;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Path;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class Entity extends AbstractEntity implements Comparable<Entity> {
	/**
	 * Seconds an unowned entity may go without a state change before update checks whether it is
	 * still near the player; most applied states reset this timer.
	 */
	private static final float MAX_IDLE = 30;
	/**
	 * Squared culling radius (13.5 squared, 182.25); isVisible scales it by the zoom setting
	 * before comparing it with the squared distance to the player.
	 */
	public static float CULL_DISTANCE = 13.5f * 13.5f;
	public static float DANGER_LIFE_LEVEL = 0.35f;

	/**
	 * One query object shared by all entities; loading overwrites its ids before each send.
	 */
	private static EntityQuery query = new EntityQuery();
	/**
	 * Fixed reference point for viewDistance; compareTo orders entities by squared distance from
	 * it.
	 */
	private static final Vector2 VIEW_ORIGIN = new Vector2(-500, 500);
	private static final float WHITE = Color.WHITE.toFloatBits();

	public float actionAnimationTime;
	public float actionRange2;

	public int angle; // 45 degree based angle
	public boolean awake;

	public boolean blood;

	public float containerAmount;
	/**
	 * Set when the inventory may be stale; getContainer, inventory() and update rebuild it on
	 * their next call.
	 */
	private boolean containerChanged;
	
	public long containerLastModified;
	public EntityController controller;
	public Dna dna;

	public boolean dropping;

	public float emissionParticleTime;
	public float emissionSoundTime;
	public Emission emitting;
	public float emittingRateTime;
	public float emittingTime;

	public Sprite equipSprite;
	public Sprite[][] equipSprites;

	public Entity equipped;

	public Runnable executeAfterPicking;
	public int frame;
	public float frameRate = 0.25f;
	public float frameTime;

	public boolean shadowed;

	public float height;

	private float idleTime;
	public Inventory<Entity> inventory;
	public Label label;

	public int layer;

	public float life;
	public float lightColor;
	
	/**
	 * Reaction code queued by react and played later by the controller in updateIfVisible,
	 * deactivated or update; zero means nothing is queued.
	 */
	private byte nextReaction;
	/**
	 * Container entity holding this one; while it is set, update skips idle, movement and map
	 * logic, and isVisible returns false unless dropping.
	 */
	private Entity owner;
	public ParticleController particleController;
	public int pickPriority;
	private boolean showInMap;
	private float sleepCheckTime;
	private float speed;
	public float stamina;
	public long statesLastModified;
	
	public Sprite sprite;
	public Dna terrainDna;

	public float viewDistance;
	public int walkFrame;
	private boolean walking;

	public float velocity;

	public final Vector2 dir = new Vector2(0, 1);
	public final Color color = new Color(1, 1, 1, 1);
	public final Vector2 pos = new Vector2();
	public final Vector2 offset = new Vector2(0, 0);

	public final Vector2 scale = new Vector2(1, 1);
	public String name = "Unnamed";
	
	/**
	 * Countdown that throttles server queries in loading: init sets 10, so the eleventh call
	 * sends; after a send it restarts at 100, and a dna change sets it to 0 for an immediate
	 * query.
	 */
	private int queryRequested;
	
	/**
	 * Dropping entities count as visible and dead entities with a health cap do not; otherwise
	 * only unowned entities inside the zoom-scaled radius qualify. Example at zoom 1: a player 10
	 * units away gives 100 < 182.25, so the entity is visible.
	 */
	private boolean isVisible () {
		if (dropping)
			return true;
		
		if (this.dna != null && this.dna.maxHealth > 0 && this.lifeState != null && this.lifeState.health <= 0)
			return false;
		
		if (owner == null && C.player != null) {
			float dx = C.player.pos.x - pos.x;
			float dy = C.player.pos.y - pos.y;
			return dx * dx + dy * dy < Entity.CULL_DISTANCE * C.settings.zoom;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Rebuilds the inventory by scanning every active pooled entity whose pick state names this id
	 * as parent, putting equipped items in equipped slots and others in their own slot. equipped
	 * and equipSprites are cleared first so removed items leave no stale references. An entity
	 * that is inactive or has no inventory returns early and keeps the flag set. For the player,
	 * the controller is then updated with the new contents.
	 */
	private void onContainerChanged () {
		if (!active || inventory == null)
			return;
		
		containerChanged = false;
		containerLastModified = System.currentTimeMillis();
		idleTime = 0;

		equipped = null;
		equipSprites = null;
		inventory.clear();

		for (int i = 0, n = C.entities.size; i < n; i++) {
			Entity e = C.entities.items[i];
			if (e == null || !e.active)
				continue;

			// add items inside this entity's container
			if (e.pickState.parentId == id) {
				// put equipped slots
				if (e.pickState.isEquipped()) {
					inventory.addEquipped(e);
					// Only the item in equip slot 16 becomes the equipped entity whose light
					// updateIfVisible adds.
					if (e.pickState.equipped == 16) {
						equipped = e;
					}
				} else {
					inventory.add(e, e.pickState.slot);
				}
			}
		}

		if (id == C.playerId) {
			controller.update(this, 0);
		}
	}
	
	
	/**
	 * Stops walking, drops the path and flags the container for rebuild, then shows the dead
	 * effect if a HUD exists.
	 */
	private void onPlayerDeath () {
		walking = false;
		path = null;
		containerChanged = true;
		
		if (C.hud != null) {
			C.hud.showDeadEffect();
		}
	}
	

	/**
	 * Rechecked at most every five seconds. When start < end the active range is inclusive in
	 * between; otherwise it wraps past midnight, so start 20 and end 6 make hours 22 and 3 awake
	 * and hour 10 asleep.
	 */
	private void updateIfActiveHours (float delta) {
		// recheck the awake state every few seconds
		sleepCheckTime -= delta;
		if (sleepCheckTime < 0) {
			sleepCheckTime = 5f;
			awake = true;
			
			byte start = dna.activeHours.start;
			byte end = dna.activeHours.end;
			int hour = C.vision.worldState.getHours();
			
			if (start < end) {
				awake = hour >= start && hour <= end;
			} else {
				awake = hour >= start || hour <= end;
			}
		}
	}

	/**
	 * Needs a non-null path; path.move advances path.x/path.y and reports whether walking
	 * continues, with flying passed when dna.fly is positive.
	 */
	private void updateIfMoving (float delta) {
		walking = path.move(path.x, path.y, speed, delta, dna.fly > 0);
		updatePosition(path.x, path.y);

		velocity = path.vel;
		terrainDna = path.terrainDna;
		// update the direction
		dir.x = path.deltaX;
		dir.y = path.deltaY;
		// Normalizing precedes the 45-degree bucketing: (0,1) is 90 degrees and gives angle 2,
		// (-1,0) is 180 degrees and gives 4.
		dir.nor();
		// calculate the angle for sprite animation
		angle = (int)(dir.angle() / 45f);
	}

	/**
	 * Runs only for visible entities. It plays the queued reaction once, lets the controller
	 * update, and registers the entity with vision. It then adds lights from the dna, only while
	 * awake if the dna has active hours, and from the equipped item.
	 */
	private void updateIfVisible (float delta) {
		// react to actions from server
		if (nextReaction > 0) {
			if (controller != null)
				controller.react(this, nextReaction);
			nextReaction = 0;
		}

		// Color is reset before the controller update, so any tint lasts one frame unless the
		// controller applies it again.
		setColor(1, 1, 1, 1, WHITE);

		if (controller != null)
			controller.update(this, delta);
		
		if (C.vision != null)
			C.vision.add(this);

		// apply light
		if (dna.light != null) {
			if (dna.activeHours == null) {
				C.lights.add(pos.x, pos.y, dna.light.range, lightColor, dna.light.r, dna.light.g, dna.light.b);
			} else {
				if (awake)
					C.lights.add(pos.x, pos.y, dna.light.range, lightColor, dna.light.r, dna.light.g, dna.light.b);
			}
		}
		
		// add light from its equip
		if (equipped != null && equipped.dnaState.dna.light != null) {
			Light light = equipped.dnaState.dna.light;
			C.lights.add(pos.x, pos.y, light.range, equipped.lightColor, light.r, light.g, light.b);
		}

		// update emission
		if (emitting != null) {
			emitting.update(this, delta);
		}
	}

	/**
	 * Resets idle time and registers this entity as C.player when its id matches the player id.
	 */
	@Override
	protected void activated () {
		idleTime = 0;

		if (id == C.playerId)
			C.player = this;
	}

	/**
	 * Each bit of modifiedStates selects a block: 1 dna, 2 character name, 4 position, 8 motion,
	 * 0x10 life, 0x20 pick. Blocks run in that order, so later ones read the dna and controller
	 * set by bit 1. Most blocks reset idleTime, which keeps the entity from being removed.
	 */
	@Override
	protected void applyStates () {
		if (modifiedStates != 0) {
			statesLastModified = System.currentTimeMillis();
		}
		
		if ((modifiedStates & 1) == 1) {
			// reloads dna only if it is different
			boolean changed = dna != dnaState.dna;
			dna = dnaState.dna;
			
			if (changed) {
				queryRequested = 0;
				loading();
			}
			
			if (dna.container == null) {
				this.inventory = null;
			} else {
				if (changed) {
					// A new inventory is made only when the dna changed, so repeated dna updates
					// keep existing contents.
					this.inventory = new Inventory<>(this);
				}
			}

			// name not defined?
			if (!hasState(2)) {
				if (dna.translatedName == null) {
					dna.translatedName = Ge.translate("dna." + dna.name);
				}
				name = dna.translatedName;
			}

			idleTime = 0;

			// refresh mirror data
			actionRange2 = dna.actionRange * dna.actionRange;

			// Controllers are looked up by dna id; a missing one is logged and keeps the entity
			// off the map.
			controller = C.context.entitiyControllers[dna.id];
			if (controller != null) {
				controller.init(this);
				showInMap = controller.isVisibleOnTheMap(this);
			} else {
				showInMap = false;
				Ge.log.e("Controller not found for dna " + dna.name);
			}

			if (dna.light != null) {
				Light l = dna.light;
				lightColor = Color.toFloatBits(l.r, l.g, l.b, 1f);
			} else {
				lightColor = 0;
			}

			// Ratios of the dna maxima: health 30 of 120 gives 0.25, below DANGER_LIFE_LEVEL 0.35.
			life = lifeState.health / (float)dna.maxHealth;
			stamina = lifeState.stamina / (float)dna.maxStamina;
		}

		if ((modifiedStates & 2) == 2) {
			// With no character name, the raw dna name is used and the label is dropped; named
			// entities other than the player get a label created once and retitled afterwards.
			if (charState.name == null) {
				name = dnaState.dna.name;
				label = null;
			} else {
				name = charState.name;
				if (id != C.playerId) {
					if (label == null) {
						label = new Label(name, HudAssets.labelSmallLightStyle);
						label.setSize(100, 20);
						label.setAlignment(1);
					} else {
						label.setText(name);
					}
				}
			}
			idleTime = 0;
		}

		// Only entities whose dna speed is zero take the state position directly; moving ones get
		// their position from the path in updateIfMoving.
		if ((modifiedStates & 4) == 4) {
			idleTime = 0;
			// not moving entities
			if (dna.speed == 0)
				updatePosition(positionState.x, positionState.y);

			if (positionState.terrainDna > 0) {
				terrainDna = DnaMap.get(positionState.terrainDna);
			}
		}

		if ((modifiedStates & 8) == 8) {
			idleTime = 0;
			// A motion state naming a different dna than the current one triggers a fresh query.
			if (motionState.dnaId != dna.id) {
				queryRequested = 0;
				loading();
			}

			// instantiate a path
			if (path == null)
				path = new Path(positionState.x, positionState.y);

			// The path is created on first use from the position state. A zero-count motion clears
			// it; otherwise walking needs at least two points and wakes the entity, postponing the
			// next active-hours check by five seconds.
			speed = motionState.speed;
			// set the path if needed
			if (motionState.count == 0) {
				walking = false;
				path.clear();
			} else {
				path.fromMotionState(motionState);
				// walk only if the path has at least two points
				walking = path.count >= 2;
				// a walking entity is awake
				if (walking) {
					awake = true;
					sleepCheckTime = 5;
				}
			}
		}

		if ((modifiedStates & 0x10) == 16) {
			idleTime = 0;

			life = lifeState.health / (float)dna.maxHealth;
			stamina = lifeState.stamina / (float)dna.maxStamina;
			
			if (dnaState.dna.container != null) {
				// Fill ratio: container value 5 in a size-10 container gives 0.5; isContainerFull
				// turns true at 1.0.
				containerAmount = (float)lifeState.container / dnaState.dna.container.size;
			} else {
				containerAmount = 0;
			}
			
			if (controller != null)
				controller.update(this, 0);
		}

		// Looks up the parent through getOrCreate when the entity is inside a container, then
		// flags the old and new owners for inventory rebuild; an unchanged owner is flagged as
		// well.
		if ((modifiedStates & 0x20) == 32) {
			idleTime = 0;

			Entity parentFound = null;
			// find the parent node
			if (pickState.isInsideContainer()) {
				parentFound = C.entities.getOrCreate(pickState.parentId);
				// An item moved into a container loses the selection unless it is equipped.
				if (C.selected == this && pickState.equipped == 0)
					deselect();
			}

			updatePosition(positionState.x, positionState.y);

			// update the owner
			if (owner != parentFound) {
				if (C.selected == this) {
					deselect();
				}

				if (owner != null) {
					owner.containerChanged = true;
					owner = null;
				}

				if (parentFound != null) {
					owner = parentFound;
					owner.containerChanged = true;
				}
			} else {
				if (owner != null)
					owner.containerChanged = true;
			}

	
		}
	}
	
	/**
	 * Only marks the container; the rebuild happens on the next access or update.
	 */
	public void clearContainer () {
		if (inventory != null && dnaState.dna.container != null)
			containerChanged = true;
	}

	/**
	 * Descending by viewDistance, so entities farther from VIEW_ORIGIN sort first.
	 */
	@Override
	public int compareTo (Entity e) {
		return viewDistance < e.viewDistance ? 1 : viewDistance > e.viewDistance ? -1 : 0;
	}

	/**
	 * Plays a pending reaction before the entity goes away, flags the owner's inventory for
	 * rebuild and drops any selection of this entity.
	 */
	@Override
	protected void deactivated () {
		// react to the deactivation if the deactivation was caused by an action reaction
		if (nextReaction > 0) {
			if (controller != null)
				controller.react(this, nextReaction);
			nextReaction = 0;
		}

		// update the inventory of the owner on this entity deactivation
		if (owner != null && owner.inventory != null) {
			owner.containerChanged = true;
		}

		deselect();
	}

	public void deselect () {
		if (C.selected == this) {
			C.selected = null;
		}
	}

	/**
	 * Sends integer coordinates, with code 25 when the entity is in a container and 26 otherwise.
	 * Example: x = 3.4 sends 3, stores offset 0.4, and updatePosition keeps pos.x at 3.4.
	 */
	public void drop (float x, float y, int fromSlot) {
		Drop d = new Drop();
		d.id = C.playerId; // own user
		d.targetId = id; // dropping entity
		// rounded to the closest value
		d.x = MathUtils.round(x);
		d.y = MathUtils.round(y);
		d.fromSlot = fromSlot;

		// send the drop message to server
		if (pickState.isInsideContainer()) {
			C.messenger.send(25, d);
		} else {
			C.messenger.send(26, d);
		}

		// keep the part lost by rounding as a display offset
		offset.x = x - d.x;
		offset.y = y - d.y;

		// update this entity, it will be indexed later
		updatePosition(d.x, d.y);
	}

	/**
	 * Returns null without an inventory; otherwise rebuilds the inventory if stale and returns its
	 * live item list.
	 */
	public ArrayList<Entity> getContainer () {
		if (inventory == null)
			return null;
		
		if (containerChanged)
			onContainerChanged();
		return inventory.items;
	}

	/**
	 * Compares squared distance with actionRange2, the squared dna action range set in
	 * applyStates. Diagonal neighbours count as distance 1: dx = 1, dy = -1 becomes 0 and 1,
	 * inside a range of 1, where 1 + 1 = 2 would fail.
	 */
	public boolean inActionRange (int x, int y) {
		int dx = x - posX;
		int dy = y - posY;
		// move very close if it is for a virtual close range
		if ((dx == 1 || dx == -1) && (dy == 1 || dy == -1))
			dx = 0;
		return dx * dx + dy * dy <= actionRange2;
	}

	/**
	 * Same test against a squared range given by the caller.
	 */
	public boolean inActionRange (int x, int y, float range2) {
		int dx = x - posX;
		int dy = y - posY;
		// move very close if it is for a virtual close range
		if ((dx == 1 || dx == -1) && (dy == 1 || dy == -1))
			dx = 0;
		return dx * dx + dy * dy <= range2;
	}

	/**
	 * Restores defaults for reuse; queryRequested starts at 10 to delay the first query, and blood
	 * defaults to true.
	 */
	@Override
	protected void init () {
		dna = null;
		color.set(1, 1, 1, 1);
		sprite = equipSprite = null;
		equipSprites = null;
		pos.set(0, 0);
		dir.set(0, 1);
		angle = 0;
		scale.set(1, 1);
		offset.set(0, 0);
		velocity = 0;
		viewDistance = 0;
		layer = 0;
		frame = 0;
		lightColor = 0;
		name = "Unnamed";
		queryRequested = 10;
		idleTime = 0;
		frameTime = 0;
		frameRate = 0.25f;
		walkFrame = 0;
		terrainDna = null;
		controller = null;
		actionAnimationTime = 0;
		awake = false;
		sleepCheckTime = 0;
		dropping = false;
		walking = false;
		executeAfterPicking = null;
		equipped = null;
		containerAmount = 0;
		containerChanged = false;
		shadowed = false;
		height = 0;
		nextReaction = 0;
		emissionSoundTime = 0;
		emissionParticleTime = 0;
		owner = null;
		path = null;
		pickPriority = 0;
		label = null;
		blood = true;
		emitting = null;
	}

	/**
	 * Same rebuild as getContainer, but returns the Inventory itself.
	 */
	public Inventory<Entity> inventory () {
		if (inventory == null)
			return null;
		if (containerChanged)
			onContainerChanged();
		return inventory;
	}

	public boolean isContainerFull () {
		return containerAmount >= 1;
	}

	/**
	 * Sends code 8 with the player and entity ids; when no messenger exists, nothing is sent but
	 * the countdown still restarts at 100.
	 */
	@Override
	protected void loading () {
		if (queryRequested <= 0) {
			queryRequested = 100;

			query.id = C.playerId;
			query.entityId = id;
	
			if (C.messenger != null)
				C.messenger.send(8, query);
		} else {
			queryRequested--;
		}
	}

	/**
	 * The listed codes queue on this entity and keep it awake for ten seconds. Codes 1 and 2 go
	 * straight to the target's controller and return before the animation timer is set. Otherwise
	 * the actor, which is the owner if there is one, turns to face e.
	 */
	public void react (byte action, Entity e) {
		Entity a = owner == null ? this : owner;
		boolean applied = false;
		
		// reactions applied to this entity itself
		if (action == 10 ||
			action == 9 ||
			action == 13 ||
			action == 11 ||
			action == 14 ||
			action == 16 ||
			action == 17 ||
			action == 8 ||
			action == 7 ||
			action == 22) {
			applied = true;

			this.nextReaction = action;
			this.awake = true;
			this.sleepCheckTime = 10;
			
			// player is the receiver of the reaction
			if (this.id == C.playerId) {
				// handle player death
				if (action == 14) {
					onPlayerDeath();
				} else if (action == 17) {
					// regenerate the vision and the container
					C.vision.refreshVision();
					containerChanged = true;
				}
			} else {
				if (action == 16) {
					// skip this reaction for entities other than the player
					this.nextReaction = 0;
				}
			}
		}

		// apply to entity e the default animation for the action
		if (e != null) {
			// some reactions must be processed by the reaction target entity
			if (action == 2 || action == 1) {
				if (e.controller != null)
					e.controller.react(e, action);
				return;
			}
			
			a.dir.x = e.pos.x - a.pos.x;
			a.dir.y = e.pos.y - a.pos.y;
			a.dir.nor();
			a.angle = (int)(a.dir.angle() / 45f);

			// save the crafting angle for later use
			if (action == 4) {
				C.lastCraftingAngle = e.positionState.rotation;
			}

			// if the reaction was already applied to this entity, e does not receive it
			if (!applied)
				e.nextReaction = action;

			// react for this entity
			if (controller != null)
				controller.cause(this, e, action);

			
			// Player-only follow-ups drop the selection or flag the target's container; code 12
			// also runs the one-shot executeAfterPicking callback and clears it.
			if (id == C.playerId) {
				if (action == 3) {
					e.containerChanged = true;
				} else if (action == 12) {
					nextReaction = action;

					// remove the selection unless the item is a stash container
					if (e == C.selected) {
						if (e.dna.container == null || !e.dna.container.stash)
							e.deselect();
					}

					if (executeAfterPicking != null) {
						executeAfterPicking.run();
						executeAfterPicking = null;
					}
				} else if (action == 18) {
					e.deselect();
				} else if (action == 5) {
					e.deselect();
				} else if (action == 16) {
					deselect();
				}
			}
		}

		// Every path except the early return restarts the actor's action animation at 0.25
		// seconds.
		a.actionAnimationTime = 0.25f;
		
	}

	/**
	 * Frees the entity back to the pool by id; update returns right after calling this.
	 */
	public void remove () {
		C.entities.dispose(id);
	}

	public void setAlpha (float alpha) {
		if (color.a != alpha)
			color.a = alpha;
	}

	public void setColor (float r, float g, float b, float a) {
		if (color.r != r || color.g != g || color.b != b || color.a != a) {
			color.r = r;
			color.g = g;
			color.b = b;
			color.a = a;
		}
	}

	public void setColor (float r, float g, float b, float a, float color) {
		this.color.r = r;
		this.color.g = g;
		this.color.b = b;
		this.color.a = a;
	}
	
	/**
	 * Sets up an entity without server data: reset with the given dna, derive fields through
	 * applyStates, then update once through the controller found there.
	 */
	public void setupDnaLocally (Dna dna) {
		reset(dna, 0, 0, 0, 100, 100);
		applyStates();
		
		controller.update(this, 0);
	}

	@Override
	public String toString () {
		return dnaState == null ? "Entity Null DNA:" + id : dnaState.dna.name + ":" + id + " @ " + pos.x + ":" + pos.y;
	}

	/**
	 * The container is rebuilt first. Unowned entities then go through idle removal, the awake
	 * check, movement or deceleration, and map registration. Visible entities update; invisible
	 * ones lose their emission and drop the queued reaction, except equipped items of a visible
	 * owner, which snap to the owner and play it.
	 */
	@Override
	protected void update (float delta) {
		if (containerChanged)
			onContainerChanged();

		if (owner == null) {
			// check if the entity is nearby
			if (idleTime > MAX_IDLE) {
				if (isVisible()) {
					idleTime = 0;
				} else {
					if (!showInMap) { // entities shown on the map are kept in memory
						remove();
						return;
					}
				}
			} else {
				// update the idle time
				if (!dropping)
					idleTime += delta;
			}
			
			// update awake state
			if (dna.activeHours != null) {
				updateIfActiveHours(delta);
			} else {
				awake = true;
			}
			
			// move along the path while awake, otherwise slow down
			if (walking && awake) {
				updateIfMoving(delta);
			} else {
				if (velocity > 0) {
					// Decelerates at 25 units per second: velocity 5 reaches 0 after 0.2 seconds
					// and is clamped there.
					velocity -= 25 * delta;
					if (velocity < 0)
						velocity = 0;
				}
			}

			if (showInMap && C.vision != null)
				C.vision.addToMap(this);
		}
		
		if (isVisible()) {
			updateIfVisible(delta);
		} else {
			emitting = null;
			// react for equipped items of a visible owner
			if (nextReaction > 0 && pickState.equipped != 0) {
				if (owner != null && owner.isVisible()) {
					pos.set(owner.pos);
					if (controller != null)
						controller.react(this, nextReaction);
				}
			}
			nextReaction = 0;
		}
	}

	/**
	 * Indexed at the rounded position, while pos keeps the sub-unit drop offset; viewDistance is
	 * recomputed for sorting.
	 */
	public void updatePosition (float x, float y) {
		// reindex the entity at its rounded position
		if (C.entities != null) {
			C.entities.updatePosition(this, MathUtils.round(x), MathUtils.round(y));
		}

		pos.x = offset.x + x;
		pos.y = offset.y + y;

		// update the view distance needed for ordering
		viewDistance = VIEW_ORIGIN.dst2(pos);
	}
}
