/*
 * Populates the owner's square grid with spawned creatures over several randomized passes. The
 * constructor builds one cell per coordinate. runRounds shuffles that list each round and asks
 * owner.queueSpawn for a creature at every cell whose tile level is at most 75. It places any
 * non-null result on owner.tileGrid and advances owner.loadProgress.
 */
package game.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.model2.Character;
import entity.Creature;
import entity.DensityTracker;
import game.defs.DefinitionRegistry;
import game.util.Chance;

public class ShuffleScheduler{
	private final World2 owner;
	private final Random random;
	final ArrayList<Chance.Cell> cells;
	public ShuffleScheduler(World2 owner){
		this.owner = owner;
		cells = new ArrayList<>(owner.size * owner.size);
		for (int x = 0; x < owner.size; x++){
			for (int y = 0; y < owner.size; y++){
				cells.add(new Chance.Cell(x, y));
			}
		}
		this.random = new Random();
		random.setSeed(System.nanoTime());
	}
	public void runRounds(int level, int rounds, int loadBase, int loadSpread, DensityTracker density){
		int totalIterations = cells.size() * rounds;
		int iteration = 0;
		while (rounds-- > 0){
		Collections.shuffle(cells, random);
		for(Chance.Cell cell : cells){
			int x = cell.x,y = cell.y;
			Character dna = DefinitionRegistry.get(owner.template.codes[y][x]);
			if (owner.tileGrid.tiles[y][x].stats.level <= 75) {
				Creature creature = owner.queueSpawn(x, y, dna, level, density);
				if (creature != null) {
					owner.tileGrid.place(creature, x, y);
				}
			}
			// With loadBase 20, loadSpread 30 and 200 total iterations, the hundredth cell sets
			// progress to 20 + 100*30/200 = 35, and integer division rounds down.
			iteration++;
			// progress moves from loadBase towards loadBase + loadSpread over all iterations
			owner.loadProgress = loadBase + iteration * loadSpread / totalIterations;
		}
		}
	}
}
