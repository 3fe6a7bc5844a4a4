/*
 * Spawns groups of creatures around an active unit with deployment data. deploy runs cooldown,
 * linked-unit and minimum-day checks, derives a modifier from the day, and expands quantity/id
 * pairs into definitions. It passes each one to spawnUnit, which scales width, height and strength
 * by the modifier.
 */
package app.behavior;

import app.model2.Character;
import app.model2.Wheel;
import app.state.LifeState;
import engine.Engine;
import entity.Creature;
import game.world.World2;
import log.AppLog;
import registry.DefinitionRegistry;
import util.Chance;

import java.util.ArrayList;
import java.util.List;

public class Deployer {
	private static Deployer instance;

	/**
	 * True at the first linked id with a positive world count.
	 */
	private boolean hasAny(World2 world, short[] linked) {
		for (short tick : linked) {
			if (world.entities.counts.countOf(tick) > 0) {
				return true;
			}
		}
		return false;
	}

	public static Deployer getInstance() {
		if (instance == null) {
			instance = new Deployer();
		}
		return instance;
	}

	/**
	 * Width and height are the definition's angle and weight times a 0.9 to 1.1 jitter and the
	 * modifier. Strength is 1/modifier floored at 1, so modifier 0.5 gives 2.
	 */
	private void spawnUnit(Character source, float x, float y, float modifier) {
		int width = Chance.truncate(Chance.nextFloatInRange(0.9f, 1.1f) * source.angle * modifier);
		int height = Chance.truncate(Chance.nextFloatInRange(0.9f, 1.1f) * source.weight * modifier);
		// random offset of up to one unit on each axis
		Creature summon = Engine.world.entities.spawnCreatureSized(source, x + Chance.nextIntInRange(-1, 1),
				y + Chance.nextIntInRange(-1, 1), width, height);
		summon.strength = Math.max(1f / modifier, 1f);
		summon.life.flags |= 0x40;

		// A random id from the hitbox shape names a second creature, spawned on the summon and
		// equipped in slot -4.
		if (source.hitbox != null) {
			short[] shape = source.hitbox.shape;
			Character definition = DefinitionRegistry.getCharacter(
					shape[Chance.nextInt(shape.length - 1)]);
			summon.equipItem2(Engine.world.entities.spawnCreature(definition, summon.getX(), summon.getY()),
					(byte) -4);
		}
	}

	public void deploy(World2 world, Creature unit) {
		if (!unit.active) {
			return;
		}
		Character dna = unit.dna;
		if (dna == null) {
			return;
		}
		Wheel meshData = dna.meshData;
		if (meshData == null) {
			return;
		}
		LifeState life = unit.life;

		// return if cooldown hasn't passed
		if (life.counter > 0) {
			life.counter -= 1;
			return;
		}

		if (dna.route != null && !unit.dirty) {
			return;
		}

		int level = world.state.getDay();
		// return if required dna units don't exist
		short[] linked = meshData.linkedIds;
		if (linked.length > 0 && !hasAny(world, linked)) {
			return;
		}
		// return if minimum expected level not reached
		if (level < meshData.sectorX) {
			return;
		}

		// Example: scale 0.2, day 4 and sectorY 10 give 0.6, and difficultyScale 1.5 raises it to
		// 0.9, under the cap of 1.
		float modifier = meshData.scale + (float) world.state.getDay() / meshData.sectorY;
		modifier = Math.min(modifier * Engine.difficultyScale, 1f);
		modifier = Math.min(modifier, Engine.maxDifficulty);

		// fill dna entries
		@SuppressWarnings("Convert2Diamond")
		List<Character> dnas = new ArrayList<Character>();
		// Pairs are quantity then id, so [2, 7, 1, 9] adds id 7 twice and id 9 once; a trailing
		// odd value is skipped.
		for (int i = 0; i < meshData.blockedIds.length - 1; i += 2) {
			short quantity = meshData.blockedIds[i];
			short characterId = meshData.blockedIds[i + 1];
			Character summon = DefinitionRegistry.getCharacter(characterId);

			if (summon.facing > level) {
				AppLog.logger.info("DeployBehavior: skipped " + summon + " level " +
						summon.facing + " > " + level);
				continue;
			}

			if (!world.entities.canSpawn(summon)) {
				AppLog.logger.info("DeployBehavior: skipped " + summon + " max population reached");
				continue;
			}

			for (short n = 0; n < quantity; n++) {
				dnas.add(summon);
			}
		}

		AppLog.logger.info("DeployBehavior: " + unit + " deployment started difficulty=" + modifier +
				" dnas=" + dnas.size());

		for (Character source : dnas) {
			spawnUnit(source, unit.getX(), unit.getY(), modifier);
		}

		// The cooldown restarts only after a deployment and is counted down by one per later call.
		life.counter = meshData.sectorZ;
		life.refresh();
	}
}
