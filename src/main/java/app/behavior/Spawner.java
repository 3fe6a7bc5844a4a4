/*
 * Lets an armed creature with a path definition spawn one creature at its position. trySpawn runs
 * a chain of checks and clears the armed flag after spawning, so arm must run again before the
 * next spawn.
 */
package app.behavior;

import app.model2.Character;
import app.model2.Path;
import entity.Creature;
import entity.SearchQuery;
import game.world.World2;
import registry.DefinitionRegistry;
import util.Chance;

public class Spawner {

	/**
	 * Reused for every search, so all its fields are set before each find.
	 */
	private final SearchQuery request;

	public Spawner() {
		this.request = new SearchQuery();
	}

	public void arm(Creature abomination) {
		abomination.spawned = true;
	}

	public void trySpawn(World2 world, Creature abomination) {
		Path path = abomination.dna.path;

		if (path == null) {
			return;
		}

		if (!abomination.spawned) {
			return;
		}

		int steps = path.steps;
		// Passes only on ages that are multiples of steps, so with steps 5 ages 0, 5 and 10 pass.
		if (abomination.age % steps != 0) {
			return;
		}

		if (!path.pathState.matches(world.state.getFlags())) {
			return;
		}

		int chance = Chance.nextInt(100);

		// Rolls at or below path.cost go on, so a larger cost spawns more often.
		if (chance > path.cost) {
			return;
		}

		Character dna = DefinitionRegistry.getCharacter(path.priority);
		if (!world.config.isAllowed(dna)) {
			return;
		}

		request.filter = path.waypoints;
		request.checkGroup = false;
		request.mode = SearchQuery.RangeMode.CUSTOM;
		request.range = path.weight;
		request.sort = 0;
		request.predicate = null;
		Creature target = Creature.ifInteractable(world.entities.find(abomination, request));

		if (target == null) {
			return;
		}

		float x = abomination.getX();
		float y = abomination.getY();

		if (abomination.dna.mood == 100) {
			x += Chance.nextBoolean() ? 1f : -1f;
			y += Chance.nextBoolean() ? 1f : -1f;
		}

		Creature summon = world.createEntity(dna, x, y);
		summon.sendEventNoTarget((byte) 17, true);
		abomination.spawned = false;
	}
}
