/*
 * Adds timed spawns to the base behavior. onEnter records units with stats as anchors and friendly
 * units as sources, and update clears both lists and runs spawnTimer down. Once the timer has run
 * out inside the allowed minute window, postUpdate picks sources in turn for spawnNearby, whose
 * returned tile sets the next delay.
 */
package app.behavior;

import app.model2.Character;
import app.model2.Stats;
import engine.Engine;
import entity.Creature;
import game.flags.TerrainFlags;
import game.world.World2;
import log.AppLog;
import registry.DefinitionRegistry;
import util.Chance;
import util.Profiler;

import java.util.ArrayList;
import java.util.List;

public class StoryBehavior extends BaseBehavior {

	/**
	 * Taken modulo ready's size, so it stays valid as the list changes.
	 */
	private int spawnIndex;
	private final List<Creature> ready;
	private final List<Creature> anchors;
	private float spawnTimer;

	public StoryBehavior() {
		this.ready = new ArrayList<>();
		this.anchors = new ArrayList<>();
		this.spawnTimer = 60f;
	}

	/**
	 * A spot within length of any anchor other than the source is rejected.
	 */
	private boolean isBlocked(float x, float y, Creature unit, float length) {
		for (Creature anchor : anchors) {
			if (anchor != unit && anchor.isWithin(x, y, length)) {
				return true;
			}
		}
		return false;
	}

	private Character spawnNearby(World2 world, Creature creature) {
		Character previous = null;

		Character unit = creature.dna;
		Stats stats = unit.stats;
		float length = stats == null ? unit.level : stats.minX;
		float angle = Chance.nextFloat() * 3.1415927f * 2.0f;
		float theta = 0f;
		Profiler offset = null;

		// try in steps of PI/10 until a valid position is found or a full turn has been done
		while (offset == null && theta < 6.2831855f) {
			int x = (int) (creature.getX() + Chance.cos(angle + theta) * length);
			int y = (int) (creature.getY() + Chance.sin(angle + theta) * length);

			if (!world.tileGrid.isOutOfBounds(x, y) &&
					!TerrainFlags.hasAny(world.tileGrid.getNode(x, y).terrain.flags, 16)) {
				// previous keeps the last in-bounds tile without terrain flag 16 even when no spot
				// qualifies; the caller reads its collider for the delay.
				previous = world.getTile(x, y);

				if (previous.collider != null && !isBlocked(x, y, creature, length)) {
					offset = new Profiler(x, y);
				}
			}

			theta += 0.31415927f;
		}

		if (offset == null) {
			AppLog.logger.info("[StoryBehavior] no valid position found");
			return previous;
		}

		// Health and stamina are the picked definition's angle and weight with a 0.9 to 1.1
		// jitter.
		Character dna = DefinitionRegistry.pickCharacter(previous.collider.triggers);
		Creature spawn = world.createEntity(dna, offset.x, offset.y);
		spawn.life.health = (short) Chance.truncate(Chance.nextFloatInRange(0.9f, 1.1f) * dna.angle * 1f);
		spawn.life.stamina = (short) Chance.truncate(Chance.nextFloatInRange(0.9f, 1.1f) * dna.weight * 1f);
		spawn.life.refresh();
		spawn.strength = 1f;
		AppLog.logger.info("[StoryBehavior] spawned " + spawn);
		return previous;
	}

	@Override
	public void onEnter(World2 world, Creature unit) {
		super.onEnter(world, unit);

		Creature source = unit;
		if (source.dna.stats != null) {
			anchors.add(source);
		}

		if (source.isFriendly()) {
			ready.add(source);
		}
	}

	@Override
	public void update(World2 world, float delta) {
		super.update(world, delta);
		anchors.clear();
		ready.clear();
		spawnTimer -= delta;
	}

	@Override
	public void postUpdate(World2 world, float delta) {
		super.postUpdate(world, delta);

		if (spawnTimer > 0f) {
			return;
		}

		spawnTimer = 0f;

		if (Engine.roomManager.rooms.length == 0) {
			return;
		}

		int minutes = world.state.getMinutes();
		boolean spawnable = false;
		// Minutes 1 to 299 or above 1140 pass, so 200 and 1200 spawn while 0 and 600 do not.
		if ((minutes > 0 && minutes < 300) || (minutes > 19 * 60)) {
			spawnable = true;
		}

		if (!spawnable) {
			return;
		}

		if (ready.isEmpty()) {
			return;
		}

		Character attempt = spawnNearby(world, ready.get(spawnIndex % ready.size()));
		if (attempt != null && attempt.collider != null) {
			// The next delay is collider.first times 60, so 2 gives 120; with no tile or collider
			// it is 60.
			spawnTimer += attempt.collider.first * 60;
		} else {
			spawnTimer = 60f;
		}

		++spawnIndex;
	}
}
