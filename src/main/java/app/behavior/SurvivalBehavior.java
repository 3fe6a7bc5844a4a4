/*
 * Survival mode: every 10 of elapsed time inside the allowed minute window, it tries to add one
 * regular creature and sometimes a leader near a unit with stats. onEnter counts stunned units and
 * collects units with stats, and update resets both and accumulates time. postUpdate compares the
 * stunned count per room with a cap that grows with scaled world time. It refills shuffled
 * definition queues when the regular one is empty.
 */
package app.behavior;

import app.model2.Character;
import app.model2.Stats;
import app.pathing.PathGrid;
import engine.Engine;
import entity.Creature;
import game.flags.GroupFlags;
import game.flags.TerrainFlags;
import game.world.World2;
import game.world.WorldConfig;
import log.AppLog;
import range.Range;
import registry.DefinitionRegistry;
import snapshot.WorldSnapshot;
import util.Chance;
import util.Profiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SurvivalBehavior implements Behavior {

    /**
     * Number of regular spawns between leaders; the countdown is drawn by lerping it with a random
     * fraction.
     */
    static final Range<Integer> leaderInterval = new Range<>(20, 50);

    private float elapsed;
    /**
     * One cursor shared by the regular queue, the leader queue and the source units, each taken
     * modulo its own size.
     */
    private int index;
    /**
     * Counts units that entered while stunned since the last update.
     */
    private int aliveCount;
    private int leaderCountdown;

    private final ArrayList<Character> spawnQueue = new ArrayList<>();
    private final ArrayList<Character> leaderQueue = new ArrayList<>();
    private final List<Creature> units = new ArrayList<>();

    private boolean isBlocked(float x, float y, Creature unit, float length) {
        for (Creature anchor : units) {
            if (anchor != unit && anchor.isWithin(x, y, length)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Definitions with a positive facing above endLevel are skipped, while facing 0 or below
     * always qualifies. Group flag 1024 on tick sends a definition to the leader queue, anything
     * else to the regular one.
     */
    private void refillQueues(int endLevel) {
        spawnQueue.clear();
        leaderQueue.clear();

        // collect characters matching wave filter
        for (Character character : DefinitionRegistry.getCharacters(10485760)) {
            if (character.facing > 0 && character.facing > endLevel) {
                continue;
            }
            if (GroupFlags.hasAny(character.tick, 1024)) {
                leaderQueue.add(character);
            } else {
                spawnQueue.add(character);
            }
        }

        // randomize spawn order
        Collections.shuffle(spawnQueue);
        // randomize leader order
        Collections.shuffle(leaderQueue);
        // reset countdown
        leaderCountdown = leaderInterval.lerp(Chance.nextFloat());
    }

    private void spawnAt(World2 world, Character previous, Creature creature, float modifier) {
        Character unit = creature.dna;
        Stats stats = unit.stats;
        // Friendly sources, or those without stats, use the definition's level as radius; others
        // use stats.minX.
        float length = stats == null || creature.isFriendly() ? unit.level : stats.minX;
        float angle = Chance.nextFloat() * 3.1415927f * 2.0f;
        float theta = 0f;
        Profiler offset = null;

        // try in steps of PI/10 until a valid position is found or a full turn has been done
        while (offset == null && theta < 6.2831855f) {
            float x = creature.getX() + Chance.cos(angle + theta) * length;
            float y = creature.getY() + Chance.sin(angle + theta) * length;
            PathGrid grid = world.tileGrid;

            if (grid.isPassable(previous, (int) x, (int) y) && !TerrainFlags.hasAny(
                    grid.getNode((int) x, (int) y).terrain.flags, 16) &&
                    !isBlocked(x, y, creature, length)) {
                offset = new Profiler(x, y);
            }

            theta += 0.31415927f;
        }

        if (offset == null) {
            AppLog.logger.info("[SurvivalBehavior] no valid position found for " + previous);
            return;
        }

        Creature summon = world.createEntity(previous, offset.x, offset.y);
        // modifier scales health and stamina up and strength down: 2 doubles both and gives
        // strength 0.5.
        summon.life.health = (short) Chance.truncate(Chance.nextFloatInRange(0.9f, 1.1f) * previous.angle * modifier);
        summon.life.stamina = (short) Chance.truncate(Chance.nextFloatInRange(0.9f, 1.1f) * previous.weight * modifier);
        summon.life.refresh();
        summon.strength = 1f / modifier;
        AppLog.logger.info("[SurvivalBehavior] spawned " + summon);
    }

    @Override
    public void onEnter(World2 world, Creature unit) {
        if (unit.isStunned()) {
            ++aliveCount;
        }
        if (unit.dna.stats != null) {
            units.add(unit);
        }
    }

    @Override
    public void update(World2 world, float delta) {
        aliveCount = 0;
        units.clear();
        elapsed += delta;
    }

    @Override
    public void postUpdate(World2 world, float delta) {
        if (elapsed < 10f) {
            return;
        }

        // The timer restarts even when a later check cancels this round.
        elapsed = 0f;

        int length = Engine.roomManager.rooms.length;
        if (length == 0) {
            return;
        }

        int minutes = world.state.getMinutes();
        boolean spawnable = false;
        if ((minutes > 0 && minutes < 300) || (minutes > 19 * 60)) {
            spawnable = true;
        }

        if (!spawnable) {
            // Emptying the queue here forces a fresh shuffled refill when the window opens again.
            spawnQueue.clear();
            return;
        }

        WorldConfig config = world.config;
        int time = WorldSnapshot.scale(world.state.time);
        // fall back to 50 when no end level is set
        float factor = Math.min((float) time / (config.endLevel > 0 ? config.endLevel : 50f), 1f);
        // Integer division: 7 stunned units over 2 rooms gives 3.
        int perRoom = aliveCount / length;
        int countMax = config.minions.lerp(factor);
        float modifier = config.difficulty.evaluate(factor);

        if (perRoom >= countMax) {
            return;
        }

        // refill the spawn pool when empty
        if (spawnQueue.isEmpty()) {
            // limit max level
            int endLevel = Math.min(config.enemyLevel.min + time, config.enemyLevel.max);
            // Example: enemyLevel min 1, time 25 and max 10 give endLevel 10. The round ends after
            // a refill, so the first spawn waits for the next round.
            refillQueues(endLevel);
            AppLog.logger.info("[SurvivalBehavior] spawnQueue populated " + Arrays.toString(
                    spawnQueue.toArray()) + " leaderCountdown=" + leaderCountdown);
            return;
        }

        if (units.isEmpty()) {
            return;
        }

        Character previous = spawnQueue.get(index % spawnQueue.size());
        // reuse source unit offset
        Creature creature = units.get(index % units.size());
        spawnAt(world, previous, creature, modifier);

        // spawn a leader every 20-50 regular spawns
        if (!leaderQueue.isEmpty() && --leaderCountdown <= 0) {
            leaderCountdown = leaderInterval.lerp(Chance.nextFloat());
            AppLog.logger.info("[SurvivalBehavior] will spawn leader - leaderCountdown=" + leaderCountdown);
            previous = leaderQueue.get(index % leaderQueue.size());
            // reuse source unit offset
            spawnAt(world, previous, creature, modifier);
        }

        // Advancing once per round rotates definitions and source units together.
        ++index;
    }
}
