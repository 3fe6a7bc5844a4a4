/*
 * Holds every creature of one world and drives their per-tick update through a behavior picked
 * from the world kind. update() advances two shared byte counters, phase and cycle, that spread
 * work over many ticks: each creature runs evolve2 only when its variant equals phase on a tick
 * where the timer has just rolled over, and runs AI, path and stats only when its variant equals
 * cycle. Each pass also feeds per-species counts into density, which canSpawn later reads. The
 * three search methods share the candidates and results buffers, so a buffer returned by one
 * search is overwritten by the next.
 */
package entity;

import app.behavior.BaseBehavior;
import app.behavior.Behavior;
import app.behavior.BattleBehavior;
import app.behavior.Deployer;
import app.behavior.IdleBehavior;
import app.behavior.Spawner;
import app.behavior.StoryBehavior;
import app.behavior.SurvivalBehavior;
import engine.Engine;
import game.flags.GroupFlags;
import logging.AppLog;
import app.model2.Character;
import app.model2.IdFilter;
import game.entity.EntityPool;
import util.Chance;
import util.Profiler;
import world.World2;

/**
 * Owns all creature instances of a world and drives their update each tick,
 * keeping per-species counts in a {@link DensityTracker}.
 */
public class CreaturePool extends EntityPool<Creature> {
    private final World2 state;
    /**
     * Scratch list filled by the spatial grid query in findNearest, findNearby and findTarget;
     * each of them clears it first.
     */
    private final CreatureBuffer candidates;
    /**
     * Returned by findNearby and cleared on its next call, so callers must finish with it or copy
     * it before searching again.
     */
    private final CreatureBuffer results;
    /**
     * Compared with creature.variant to pick which creatures evolve; it is advanced by both update
     * and advancePopulation and wraps to -1 once it reaches 59.
     */
    private byte phase;
    /**
     * Advanced once per update call and wrapped to -1 after reaching 59, so with variants 0 to 59
     * each creature gets its AI step once every 60 calls.
     */
    private byte cycle;
    public final DensityTracker density = new DensityTracker();
    /**
     * Armed for a creature on its evolve step and asked to spawn on its cycle step.
     */
    private final Spawner reaper = new Spawner();
    private final Behavior updater;
    /**
     * Accumulated delta; reset to exactly 0 when it passes 1.0, and that zero marks the tick on
     * which evolve work runs.
     */
    private float timer;

    static Profiler profiler = new Profiler();

    public CreaturePool(World2 world) {
        super(world.size);
        this.state = world;
        this.candidates = new CreatureBuffer();
        this.results = new CreatureBuffer();
        // World kind 1 selects the story behavior, 4 survival, 3 idle and 7 battle; any other kind
        // falls back to the base behavior.
        if (world.config.kind == 1) {
            this.updater = new StoryBehavior();
        } else if (world.config.kind == 4) {
            this.updater = new SurvivalBehavior();
        } else if (world.config.kind == 3) {
            this.updater = new IdleBehavior();
        } else if (world.config.kind == 7) {
            this.updater = new BattleBehavior();
        } else {
            this.updater = new BaseBehavior();
        }
    }

    @Override
    protected Creature createEntity() {
        return new Creature();
    }

    @Override
    protected Creature[] createArray(int size) {
        return new Creature[size];
    }

    /**
     * For each active creature whose link is busy, adds that creature to the inventory of the pool
     * entry at link.index; nothing is removed from the pool here.
     */
    public void cullDead() {
        for (int i = 0; i < this.count; i++) {
            Creature creature = this.entities[i];
            if (creature == null || !creature.active) {
                continue;
            }
            if (creature.link.isBusy()) {
                this.entities[creature.link.index].addToInventory(creature);
            }
        }
    }

    /**
     * Three gates in order: the world config must allow the character, the pool must hold fewer
     * than 50000 entries, and the species count from the last density commit must be under its
     * limit.
     */
    public boolean canSpawn(Character character) {
        if (!state.config.allows(character)) return false;
        if (this.count >= 50000) {
            return false;
        }
        return this.density.isUnderLimit(this.capacity, character);
    }

    public void advancePopulation() {
        // First pass: counts every live, non-removed creature per species and commits those counts
        // before any creature evolves.
        this.density.clearPending();
        for (int i = 0; i < this.count; i++) {
            Creature creature = this.entities[i];
            if (creature == null || !creature.active || creature.removed) {
                continue;
            }
            this.density.addPending(creature.dna.species);
        }
        this.density.commit();
        this.density.clearPending();

        for (int i = 0; i < this.count; i++) {
            Creature creature = this.entities[i];
            if (creature == null) continue;
            if (!creature.active) {
                continue;
            }
            // Only creatures whose variant matches the current phase evolve this call; evolving
            // can mark a creature removed, which the next check then recycles.
            if (creature.variant == this.phase) {
                creature.evolve2();
            }
            if (creature.removed) {
                this.recycle(creature.id);
            } else {
                // Survivors are added straight to the committed counts rather than to pending.
                density.increment(creature.dna.species);
            }
        }
        this.density.commit();

        // One call advances phase by one; after it reaches 59 it becomes -1, so the next call
        // compares against -1.
        this.phase++;
        if (this.phase >= 59) {
            this.phase = -1;
        }
    }

    /**
     * Both bounds start at the squared distance between creature and neighbor, for example 100 for
     * points (0,0) and (10,0). A subject wins only if it is strictly closer to both than the
     * current bounds, and each win tightens both: a subject at (5,0) gives 25 and 25 and is taken,
     * after which one at (5,1) with 26 and 26 is rejected. Returns null when no grid candidate
     * passes.
     */
    public Creature findNearest(Creature creature, Creature neighbor, int depth) {
        float dxA = creature.getX() - neighbor.getX();
        float dyA = creature.getY() - neighbor.getY();
        float dA = dxA * dxA + dyA * dyA;
        float dxB = neighbor.getX() - creature.getX();
        float dyB = neighbor.getY() - creature.getY();
        float dB = dxB * dxB + dyB * dyB;
        this.candidates.clear();
        Engine.spatial.grid.query(creature.getRoundedX(), creature.getRoundedY(), creature.dna.level, this.candidates);
        Creature instance = null;
        for (int i = 0; i < this.candidates.size; i++) {
            Creature subject = this.candidates.items[i];
            if (subject == null || !subject.isRunning()) {
                continue;
            }
            if (subject.id == creature.id) continue;
            if (subject.id == neighbor.id) continue;
            if (subject.dna == null) continue;
            if (subject.dna.species == creature.dna.species) continue; // same species
            // Only subjects with a mood level of at least 100 and a free link are eligible.
            if (subject.dna.moodLevel < 100) continue;
            if (subject.link.isBusy()) continue;
            // Depth values act as bit masks: when both are positive they must share a bit, so 0b01
            // against 0b10 is skipped; a zero or negative mask on either side matches anything.
            if (subject.dna.depth > 0 && creature.dna.depth > 0 && (subject.dna.depth & creature.dna.depth) == 0) {
                continue;
            }
            // The caller's depth argument is tested against the subject's tick flags, not against
            // the creature's own depth.
            if (!GroupFlags.hasAny(depth, subject.dna.tick)) continue;
            float sxA = creature.getX() - subject.getX();
            float syA = creature.getY() - subject.getY();
            float dsA = sxA * sxA + syA * syA;
            float sxB = neighbor.getX() - subject.getX();
            float syB = neighbor.getY() - subject.getY();
            float dsB = sxB * sxB + syB * syB;
            if (dsA < dA && dsB < dB) {
                dA = dsA;
                dB = dsB;
                instance = subject;
            }
        }
        return instance;
    }

    /**
     * Collects creatures of other species within {@code range} of the given creature into a shared buffer.
     * Creatures whose view range reaches the pool capacity scan all entities instead of the spatial grid.
     */
    public CreatureBuffer findNearby(Creature creature, float range, IdFilter filter) {
        // Distances are compared squared, so no square root is needed.
        float sq = range * range;
        this.candidates.clear();
        this.results.clear();
        int count;
        Creature[] items;
        if (creature.dna.level >= this.capacity) {
            count = this.count;
            items = this.entities;
        } else {
            Engine.spatial.grid.query(creature.getRoundedX(), creature.getRoundedY(), creature.dna.level, this.candidates);
            count = this.candidates.size;
            items = this.candidates.items;
        }
        for (int i = 0; i < count; i++) {
            Creature subject = items[i];
            if (subject == null || !subject.isRunning()) {
                continue;
            }
            if (subject.dna == null) {
                continue;
            }
            // same species
            if (subject.dna.species == creature.dna.species) {
                continue;
            }
            if (subject.id == creature.id) {
                continue;
            }
            // A subject with a busy link is still accepted when that link is also ready.
            if (subject.link.isBusy() && !subject.link.isReady()) {
                continue;
            }
            if (filter != null && !filter.accepts(subject)) {
                continue;
            }
            if (subject.dna.depth > 0 && creature.dna.depth > 0 && (subject.dna.depth & creature.dna.depth) == 0) {
                continue;
            }
            // When the searching creature has positive stamina, subjects facing exactly their DNA
            // angle are left out.
            if (creature.dna.stamina > 0 && subject.shape.facing == subject.dna.angle) {
                continue;
            }
            // distance check
            float dx = creature.getX() - subject.getX();
            float dy = creature.getY() - subject.getY();
            // The comparison is strict, so a subject exactly at range is excluded.
            if (dx * dx + dy * dy < sq) {
                this.results.add(subject);
            }
        }
        return this.results;
    }

    public Creature findTarget(Creature creature, SearchQuery query) {
        int count;
        Creature[] items;
        this.candidates.clear();
        // ALL mode scans the whole pool; every other mode asks the spatial grid around the
        // creature with its DNA level as radius.
        if (query.mode == SearchQuery.RangeMode.ALL) {
            count = this.count;
            items = this.entities;
        } else {
            Engine.spatial.grid.query(creature.getRoundedX(), creature.getRoundedY(), creature.dna.level, this.candidates);
            count = this.candidates.size;
            items = this.candidates.items;
        }
        float sq;
        // Squared limit per mode: VIEW_RANGE uses level squared, GREATER doubles it (level 10
        // gives 200, a radius of about 14.1), ACTION_RANGE uses damage squared, CUSTOM uses
        // query.range squared, and ALL leaves the distance unbounded.
        if (query.mode == SearchQuery.RangeMode.VIEW_RANGE) {
            short viewRange = creature.dna.level;
            sq = viewRange * viewRange;
        } else if (query.mode == SearchQuery.RangeMode.GREATER) {
            short viewRange2 = creature.dna.level;
            sq = viewRange2 * viewRange2 * 2;
        } else if (query.mode == SearchQuery.RangeMode.ACTION_RANGE) {
            float sensorRange = creature.dna.damage;
            sq = sensorRange * sensorRange;
        } else if (query.mode == SearchQuery.RangeMode.CUSTOM) {
            float range = query.range;
            sq = range * range;
        } else {
            sq = Float.MAX_VALUE;
        }
        float dist = Float.MAX_VALUE;
        Creature instance = null;
        for (int i = 0; i < count; i++) {
            Creature subject = items[i];

            if (subject == null) continue;
            if (!Creature.isFree(subject)) continue;
            // remove self from result
            if (subject.id == creature.id) continue;
            // same species
            if (subject.dna.species == creature.dna.species) continue;

            if (subject.link.isBusy() && !subject.link.isReady()) continue;
            if (query.predicate != null && !query.predicate.test(subject)) continue;
            if (query.filter != null && !query.filter.accepts(subject)) continue;

            // A creature with a collider ignores subjects whose species equals its first trigger.
            if (creature.dna.collider != null) {
                if (creature.dna.collider.triggers.length > 0
                        && creature.dna.collider.triggers[0] == subject.dna.species) {
                    continue;
                }
            }
            if (creature.dna.depth > 0 && subject.dna.depth > 0 && (subject.dna.depth & creature.dna.depth) == 0) {
                continue;
            }
            // With checkGroup set, the creature's depth mask must also share a bit with the
            // subject's terrain row when both are positive.
            if (query.checkGroup) {
                if (creature.dna.depth > 0 && subject.terrainDna != null && subject.terrainDna.row > 0 && (creature.dna.depth & subject.terrainDna.row) == 0) {
                    continue;
                }
            }
            if (creature.dna.stamina > 0 && subject.shape.facing == subject.dna.angle) {
                continue;
            }
            float dx = creature.getX() - subject.getX();
            float dy = creature.getY() - subject.getY();
            float range = dx * dx + dy * dy;
            // too far?
            if (range > sq) continue;
            // sort: 0 = closest, 1 = first match, 2 = random among closer ones
            if (query.sort == 0) {
                if (range < dist || instance == null) {
                    dist = range;
                    instance = subject;
                }
            } else if (query.sort == 1) {
                return subject;
            } else if (query.sort == 2) {
                if (instance == null || (range < dist && Chance.roll())) {
                    dist = range;
                    instance = subject;
                }
            }
        }
        return instance;
    }

    public void update(float delta) {
        // With a delta of 0.4 the timer reads 0.4, 0.8, then 1.2, which resets it, so evolve work
        // runs every third call; the 0.2 overshoot is dropped.
        this.timer = this.timer + delta;
        if (this.timer > 1.0F) {
            this.timer = 0;
            this.phase++;
        }
        this.cycle++;
        this.density.clearPending();
        // The behavior's update runs before the creature loop, onEnter runs for each creature
        // inside it, and postUpdate runs after it.
        updater.update(state, delta);
        boolean reachable = true;
        int farLink = 0;
        Deployer deployer = Deployer.getInstance();
        for (int i = 0; i < this.count; i++) {
            Creature creature = this.entities[i];
            if (creature == null) continue;
            boolean awake = Engine.ticker.isAwake(creature);
            if (!creature.active) {
                continue;
            }
            // Creatures holding an auth state that are not yet authorized are skipped completely
            // and are left out of the density counts.
            if (creature.hasAuthState() && !creature.authorized) continue;
            if (creature.removed) {
                this.recycle(creature.id);
                continue;
            }
            if (creature.dna == null) {
                AppLog.logger.warn("dna is null for " + this);
                continue;
            }
            if (awake) {
                creature.tick(delta);
            }
            // Evolve, deploy and reaper arming depend only on the timer and phase, so they run
            // even for creatures that are not awake.
            if (this.timer == 0 && creature.variant == this.phase) {
                creature.evolve2();
                deployer.deploy(state, creature);
                this.reaper.arm(creature);
            }
            // Evolving may remove the creature; it then skips the rest of this tick and is
            // recycled on the next update.
            if (creature.removed) continue;
            if (awake && creature.variant == this.cycle) {
                this.reaper.trySpawn(state, creature);
                creature.updateAi();
                creature.checkPath();
                creature.updateStats();
            }

            updater.onEnter(state, creature);

            // Only creatures that get this far are counted for their species.
            this.density.addPending(creature.dna.species);

            // Among creatures needing time sync, farLink keeps the highest linked item id of those
            // that can move forward, and any one that cannot clears reachable.
            if (creature.needsTimeSync()) {
                if (creature.movement.canForward()) {
                    farLink = Math.max(creature.getLinkedItemId(), farLink);
                } else {
                    reachable = false;
                }
            }
        }
        // Time forwarding needs every syncing creature able to forward and a positive link. For
        // example, links 3 and 7 give computeForward(7), computed only while minWaveTime is 0 and
        // kept until the condition fails, which resets it to 0.
        if (reachable && farLink > 0) {
            if (this.state.minWaveTime == 0) {
                this.state.minWaveTime = this.state.state.computeForward(farLink);
                AppLog.logger.info("World will forward time to " + this.state.minWaveTime);
            }
        } else {
            this.state.minWaveTime = 0;
        }

        updater.postUpdate(state, delta);
        // Committing after postUpdate makes this tick's counts the ones canSpawn checks.
        this.density.commit();
        // Both counters wrap only at the end, so a value of 59 is still compared against variants
        // during this tick.
        if (this.phase >= 59) {
            this.phase = -1;
        }
        if (this.cycle >= 59) {
            this.cycle = -1;
        }
    }

}
