/*
 * Runs one world: its terrain template, path grid, entity set and a snapshot of clock, wave and
 * noise values that is saved alongside the entities. initialize must run first: it loads the saved
 * snapshot and entities, or generates, populates and saves a new world when loading fails. After
 * that, update is called each frame. It saves while a save is pending, updates entities between a
 * room clear and flush, ticks the clock, waves and state flags once per second, and tries a random
 * terrain spawn every three seconds. joinPlayer finds the creature tied to a login token, or
 * creates and equips a new one.
 */
package game.world;

import app.geometry.QuadTree;
import app.model2.Character;
import app.model2.Hitbox;
import app.pathing.PathGrid;
import app.persist.Listener;
import app.persist.PersistentList;
import app.state.CharState;
import app.state.NameCount;
import app.state.PositionState;
import core.AppLog;
import engine.Engine;
import entity.Creature;
import entity.DensityTracker;
import entity.WorldEntities;
import game.entity.Entity;
import game.entity.EntityPool;
import game.flags.GameState;
import game.flags.GroupFlags;
import game.flags.TerrainFlags;
import game.genes.ElementDef;
import login.LoginRequest;
import mapdata.WorldDefinition;
import mapdata.WorldSnapshot;
import app.terrain.MapLoader;
import math.MathUtil;
import noise.NoiseGenerator;
import protocol.Flag;
import app.session.Room;
import app.session.RoomRegistry;
import util.Chance;
import util.Profiler;
import waves.Task;
import waves.TaskFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The game world: its terrain, entities, waves and their persistence.
 */
public class World2 {

    /**
     * Source of wave tasks; createWaveTask chooses between its special and level-based tasks.
     */
    private final TaskFactory taskFactory = new TaskFactory();

    /**
     * Save attempts left: requestSave sets 3, a successful save resets it to 0 and a failed one
     * takes one off, so update tries at most three times per request.
     */
    private int saveCountdown;
    /**
     * Seconds gathered toward the once-per-second block in update.
     */
    private float timeAccumulator;
    /**
     * Seconds since the last random terrain spawn attempt; passing 3 triggers the next one.
     */
    private float checkTimer;
    /**
     * Flags seen at the last updateStateFlags call, so events go out only when the flags change.
     */
    private byte lastStateFlags;
    /**
     * Lowest value update allows for state.currentTime.
     */
    public float minWaveTime = 1f;

    public final String name;
    public final WorldConfig config;
    public final WorldDefinition template;
    public final int size;
    /**
     * Final, so load copies saved data into this object instead of replacing it.
     */
    public final WorldSnapshot state;
    /**
     * Terrain positions queued by queueSpawn for spawnPendingEntities to fill later.
     */
    private final ArrayList<PositionState> pendingSpawns;

    public PathGrid tileGrid;
    public QuadTree region;
    public boolean needsGeneration;
    /**
     * True while generateWorld runs its static population steps.
     */
    public boolean generatingStatic;
    /**
     * Progress from 0 to 100, set in steps by load and generateWorld.
     */
    public int loadProgress;
    public WorldEntities entities;

    public World2(WorldConfig config) {
        this.name = config.name;
        this.config = config;
        this.template = MapLoader.terrains.get(name);
        this.size = template.size;

        this.state = new WorldSnapshot();
        this.pendingSpawns = new ArrayList<>();
        this.tileGrid = new PathGrid(template);
        this.region = new QuadTree(size);
        this.entities = new WorldEntities(this);
        // Seeding from the name's hash gives a world name the same noise sequence on every run.
        this.noise = new NoiseGenerator(new Random(config.name.hashCode()), 100);
        // Stays true until initialize has loaded or generated the world.
        this.needsGeneration = true;
    }

    /**
     * Fills each queued terrain position with one random child from that terrain's spawn pool,
     * then empties the queue. Shuffling first means the order in which positions use up the limits
     * is random rather than queue order.
     */
    private void spawnPendingEntities() {
        Collections.shuffle(pendingSpawns);

        DensityTracker density = new DensityTracker();
        for (PositionState s : pendingSpawns) {
            Character def = DefinitionRegistry.byId(s.terrainDna);
            int index = Chance.range(0, def.spawnPool.available.length - 1);
            Character childDNA = DefinitionRegistry.byId(def.spawnPool.available[index]);

            // Once the child's count reaches the pool limit, the density limit decides
            boolean underLimit = true;
            // With a pool limit of 4 and 4 of this child already counted, the child spawns only if
            // isUnderLimit allows it; below 4 it goes straight to spawnEntityIfFree, which checks
            // density again anyway.
            if (density.getCount(childDNA.id) >= def.spawnPool.limit) {
                underLimit = density.isUnderLimit(size, childDNA);
            }

            if (underLimit) {
                // Type 2 skips both faction filters in spawnEntityIfFree.
                Creature e = spawnEntityIfFree(childDNA, s.x, s.y, 2, density);
                AppLog.log.info("Terrain spawned " + e);
            }
        }
        pendingSpawns.clear();
    }

    /**
     * Type 0 admits only faction 0, type 1 only factions above 0, and any other type skips the
     * faction test; a null density skips both the limit check and the count.
     */
    private Creature spawnEntityIfFree(Character def, float x, float y, int type, DensityTracker density) {
        if (type == 0 && def.faction > 0) {
            return null;
        }
        if (type == 1 && def.faction == 0) {
            return null;
        }
        // LIMITS — check before any entity creation
        if (density != null && !density.isUnderLimit(size, def)) {
            return null;
        }
        if (density != null) {
            // The count rises before the entity is created, so later checks in the same run
            // already see it.
            density.increment(def.id);
        }

        return createEntity(def, x, y);
    }

    private Task createWaveTask() {
        // Mode 7 takes the factory's special task instead of a wave for the current level.
        if (config.mode == 7) {
            return taskFactory.createSpecial(config);
        } else {
            return taskFactory.createWave(state.waveLevel, config);
        }
    }

    /**
     * Set while the countdown to the next wave is still positive; tickWaves starts a wave only
     * after the countdown has run out while this is set.
     */
    private boolean wavePending;

    /**
     * Acts only on the call where the flags differ from the last ones seen, and sends nothing when
     * winning and losing are both set. Bit 1 takes priority over bit 2: each room's player gets
     * event 31 or 32, and a Flag with the same code is broadcast on channel 22.
     */
    private void updateStateFlags() {
        if (lastStateFlags == state.stateFlags) {
            return;
        }
        lastStateFlags = state.stateFlags;

        if (GameState.isWinningAndLosing(state.stateFlags)) {
            return;
        }

        if (GameState.hasAny(state.stateFlags, 1)) {
            for (Room room : Engine.rooms.roomList) {
                room.player.sendEventNoTarget((byte) 31, false);
            }
            Flag flag = new Flag(-1, (byte) 31, (short) 0);
            Engine.rooms.broadcast(22, flag);
        } else if (GameState.hasAny(state.stateFlags, 2)) {
            for (Room room : Engine.rooms.roomList) {
                room.player.sendEventNoTarget((byte) 32, false);
            }
            Flag flag = new Flag(-1, (byte) 32, (short) 0);
            Engine.rooms.broadcast(22, flag);
        }
    }

    /**
     * Called at the end of generateWorld to set the first wave's time and level.
     */
    private void updateWaveSchedule() {
        // Schedule the first wave after the configured countdown
        state.nextWaveTime = state.currentTime + config.firstWaveCountdown;
        state.waveLevel = config.startLevel;
    }

    /**
     * Returns false when either file is missing or reading throws; initialize then generates a new
     * world. The snapshot is read first. The grid, region and entity set are then rebuilt empty
     * before entities are attached, so nothing from construction is left over.
     */
    private boolean load() {
        loadProgress = 0;
        PersistentList<WorldSnapshot> tSaver = WorldStateStore.load(name);
        PersistentList<Creature> eSaver = EntityStore.open(name);

        if (!tSaver.fileExists()) {
            return false;
        }
        if (!eSaver.fileExists()) {
            return false;
        }
        try {
            AppLog.log.info("Loading world: " + name + "...");
            loadProgress = 1;

            tSaver.loadInto(new Listener<WorldSnapshot>() {
                @Override
                public void accept(WorldSnapshot obj) {
                    WorldSnapshot.copyFrom(obj, state);
                }
            });
            tSaver.clear();

            // Reset all structures
            this.tileGrid = new PathGrid(template);
            this.region = new QuadTree(size);
            this.entities = new WorldEntities(this);
            loadProgress = 10;

            eSaver.loadInto(new Listener<Creature>() {
                @Override
                public void accept(Creature e) {
                    entities.attach(e);
                    // Only active creatures claim a path grid tile, at their rounded position.
                    if (e.active) {
                        tileGrid.occupy(e, e.getRoundedX(), e.getRoundedY());
                    }
                }
            });
            eSaver.clear();
            loadProgress = 50;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        entities.cullDead();

        loadProgress = 100;

        AppLog.log.info("World " + name + " loaded: " + entities.count);
        return true;
    }

    /**
     * One attempt on a random tile. It gives up when the tile's occupant has mood above 75 or row
     * flag 16, or when the tile definition has no hitbox or no definition is found for it. The
     * tracker is counted only when createEntity returned a creature.
     */
    private void spawnRandomChild(DensityTracker density) {
        int x = Chance.range(0, size - 1);
        int y = Chance.range(0, size - 1);

        Character here = tileGrid.nodes[y][x].occupant;
        if (here.mood > 75) {
            return;
        }
        if (TerrainFlags.hasAny(here.row, 16)) {
            return;
        }
        Character tdef = DefinitionRegistry.byId(template.tiles[y][x]);
        Hitbox hixi = tdef.hitbox;
        if (hixi == null) {
            return;
        }
        Character eDef = DefinitionRegistry.findById(hixi.shape);
        if (eDef == null) {
            return;
        }

        // LIMITS
        if (!density.isUnderLimit(size, eDef)) {
            return;
        }

        Creature e = createEntity(eDef, x, y);
        if (e == null) {
            return;
        }
        // Register newly spawned entity in density tracker
        density.increment(eDef.id);
    }

    /**
     * Wave in progress; null between waves.
     */
    public Task waveTask;

    /**
     * Runs once per second from update. Without a task, one is made at once if the snapshot says a
     * wave is active, or when the countdown has ended after an earlier tick saw it still running.
     * When a task stops and no wave is active, this broadcasts flag 21 at level 0 or below and 30
     * otherwise, then advances and schedules the next wave.
     */
    private void tickWaves() {
        // if disabled
        if (config.endLevel == 0) {
            return;
        }
        if (waveTask == null) {
            // if a wave is active
            if (state.isWaveActive()) {
                waveTask = createWaveTask();
            } else {
                // if we're waiting for next wave
                if (state.timeRemaining() > 0) {
                    wavePending = true;
                    return;
                }
                // if countdown reached
                if (!wavePending) {
                    return;
                }
                waveTask = createWaveTask();
            }
        }

        wavePending = false;
        if (waveTask.isActive()) {
            // update wave progress
            waveTask.update(state.deltaTime());
        } else {
            if (state.isWaveActive()) {
                // wait for next tick
                return;
            }
            waveTask = null;

            if (state.waveLevel <= 0) {
                Flag flag = new Flag(-1, (byte) 21, (short) 0);
                Engine.rooms.broadcast(22, flag);
            } else {
                Flag flag = new Flag(-1, (byte) 30, (short) 0);
                Engine.rooms.broadcast(22, flag);
            }
            Engine.rooms.broadcastTick((byte) 30);

            state.advanceWave();
            state.scheduleWave(config);
            AppLog.log.info("World: schedule Next Wave " + (int) state.waveLevel +
                    " @ " + state.currentTime + " -> " + state.nextWaveTime);
        }
    }

    private final NoiseGenerator noise;

    /**
     * Moves noise time slowly and maps the sample into 0..100. A sample of 0.2 gives (0.2 + 0.1) *
     * 2 * 100 = 60, a sample of -0.1 or lower gives 0, and 0.4 or higher is clamped to 100.
     */
    private void updateNoise(float dt) {
        // Scale the noise time
        state.noiseTime += dt * 0.005f;

        float value = noise.sample(state.noiseTime, state.noiseTime);
        value = (value+0.1f)*2f;
        // Scale to 0-100 and clamp
        state.noiseValue = MathUtil.clamp(value * 100f, 0f, 100f);
    }

    /**
     * Spawns def at x, y with age below 59. When def.ready is set, health falls between half and
     * all of def.angle, and stamina likewise from def.weight; angle 100 gives 50 to 100. It may
     * add one random item from def.ids and one from the hitbox shapes, equipping those with a
     * nonzero extra slot and picking up the rest.
     */
    public Creature createEntity(Character def, float x, float y) {
        Creature e = this.entities.spawnAt(def, x, y);
        e.dirty = def.route == null;
        e.age = Chance.below(59);
        if (def.ready) {
            e.life.health = Chance.between(def.angle / 2f, def.angle);
            e.life.stamina = Chance.between(def.weight / 2f, def.weight);
        }
        e.updateTerrain();
        e.applyTerrainSpeed();
        if (def.ids.length > 0) {
            int perc = Chance.below(def.ids.length);
            // Clamps to the last index in case the random value equals the length.
            perc = Math.min(perc, def.ids.length - 1);
            Character idef = DefinitionRegistry.byId(def.ids[perc]);
            Creature i = this.entities.spawnAt(idef, x, y);
            if (idef.extra != 0) {
                e.equipItem2(i, (byte) idef.extra);
            } else {
                e.tryPickUp(i);
            }

            AppLog.log.info("World create " + e + " createWith " + i);
        }
        Hitbox hixi = def.hitbox;
        if (hixi != null) {
            int perc = Chance.below(hixi.shape.length);
            perc = Math.min(perc, hixi.shape.length - 1);
            Character wdef = DefinitionRegistry.byId(hixi.shape[perc]);
            // The hitbox item is placed at the creature's current position rather than at the raw
            // x, y.
            Creature w = this.entities.spawnAt(wdef, e.getX(), e.getY());
            if (wdef.extra != 0) {
                e.equipItem2(w, (byte) wdef.extra);
            } else {
                e.tryPickUp(w);
            }
            AppLog.log.info("World created " + e + " generated " + w);
        }

        return e;
    }

    /**
     * Writes the snapshot file, then each non-null entity slot below entities.count. Both lists
     * are cleared after writing, so neither holds items between saves.
     */
    public void save() {
        PersistentList<WorldSnapshot> tSaver = WorldStateStore.load(name);
        PersistentList<Creature> eSaver = EntityStore.open(name);
        try {
            AppLog.log.info("Saving world: " + name + "...");

            tSaver.addItem(state);
            tSaver.save();
            tSaver.clear();

            for (int i = 0; i < entities.count; i++) {
                if (entities.entities[i] != null) {
                    eSaver.addItem((Creature) entities.entities[i]);
                }
            }
            eSaver.save();
            eSaver.clear();
            saveCountdown = 0;
        } catch (Exception e) {
            e.printStackTrace();
            saveCountdown--;
        }
    }

    /**
     * Handles spawn queuing, limit checks, and hitbox expansion.
     */
    protected Creature queueSpawn(int x, int y, Character def, int type, DensityTracker density) {
        // Spawns now when def has a hitbox, picking one of its shapes and passing type and density
        // on to spawnEntityIfFree. Otherwise only type 0 terrain with a spawn pool is queued. Null
        // comes back for queued or ignored input.
        Hitbox h = def.hitbox;
        if (h != null) {
            // DIRECT SPAWN: Expand Hitbox immediately
            int index = Chance.range(0, h.shape.length - 1);
            Character childDef = DefinitionRegistry.byId(h.shape[index]);
            // LIMITS
            return spawnEntityIfFree(childDef, x, y, type, density);
        } else if (type == 0) {
            // TERRAIN LATER: queue terrain that has a spawn pool
            if (def.spawnPool != null) {
                PositionState ps = new PositionState();
                // The id is stored as a short, so it must fit in 16 bits to be found again.
                ps.terrainDna = (short) def.id;
                ps.x = x;
                ps.y = y;
                pendingSpawns.add(ps);
            }
        }
        return null;
    }

    /**
     * Finds a suitable coordinate to spawn/place an entity.
     * Prefers the closest matching entity, then the configured start position, then scans the map.
     */
    public void findSpawnPosition(Creature def, PositionState pos) {
        // --- PART 1: BODYDATA / TARGET MATCHING ---
        if (def.dna.bodyData != null && def.dna.bodyData.points.length > 0) {
            // 1. Prepare the Lookup Table for efficient matching
            Set<Character> allowed = new HashSet<>();
            for (short dnaId : def.dna.bodyData.points) {
                allowed.add(DefinitionRegistry.byId((int) dnaId));
            }

            Entity bestMatch = null;
            float minZ = Float.MAX_VALUE;

            // 2. Iterate through existing world entities
            for (int i = 0; i < entities.count; i++) {
                Creature existing = (Creature) entities.entities[i];

                // Only check interactable entities
                if (!Creature.isInteractable(existing)) {
                    continue;
                }

                // 3. FILTER: Does this entity match what the creature is looking for?
                if (allowed.contains(existing.dna)) {
                    // CRITERIA: Closest distance
                    float distZ = def.distanceSquaredTo(existing);
                    // Only a strictly smaller distance replaces the current best, so the first of
                    // equally close matches is kept.
                    if (bestMatch == null || distZ < minZ) {
                        minZ = distZ;
                        bestMatch = existing;
                    }
                }
            }

            // Spawn next to the closest match
            if (bestMatch != null) {
                // One unit right and one unit down from the match.
                pos.x = bestMatch.getX() + 1f;
                pos.y = bestMatch.getY() + 1f;
                return;
            }
        }

        // --- PART 2: CHOICE (Spawner Point) ---
        if (config.startPosition != null) {
            Profiler p = config.startPosition;
            pos.x = p.x;
            pos.y = p.y;
            return;
        }

        // --- PART 3: MAP SCAN ---
        int x = -1;
        int y = -1;
        // Column or row to scan, near the middle: size 64 gives 32 plus Chance.range(-16, 16).
        int cX = size / 2 + Chance.range(-size / 4, size / 4);

        // Pick a random scanning strategy
        int mode = Chance.range(0, 3);

        // Each scan stops at the first tile whose row matches flag mask 6; getTile clamps every
        // index, so reads stay inside the map.
        if (mode == 0) { // Slice Forward (Same Column, Top to Bottom)
            x = cX;
            for (y = 0; y < size; y++) {
                if (TerrainFlags.hasAny(getTile(x, y).row, 6)) {
                    break;
                }
            }
            // A full pass with no match leaves y at size; both are reset so pos is kept.
            if (y == size) {
                x = -1;
                y = -1;
            }
        } else if (mode == 1) { // Slice Backward (Same Column, Bottom to Top)
            x = cX;
            for (y = size - 1; y >= 0; y--) {
                // With no match the loop ends with y at -1, which the final check catches.
                if (TerrainFlags.hasAny(getTile(x, y).row, 6)) {
                    break;
                }
            }
        } else if (mode == 2) { // Row Forward (Same Row, Left to Right)
            // Row scans use cX as the row index.
            y = cX;
            for (x = 0; x < size; x++) {
                if (TerrainFlags.hasAny(getTile(x, y).row, 6)) {
                    break;
                }
            }
            // No match leaves x at size; -1 makes the final check keep pos.
            if (x == size) {
                x = -1;
            }
        } else if (mode == 3) { // Row Backward (Same Row, Right to Left)
            y = cX;
            for (x = size - 1; x >= 0; x--) {
                if (TerrainFlags.hasAny(getTile(x, y).row, 6)) {
                    break;
                }
            }
        }

        // Keep the given position if no suitable tile was found
        if (x != -1 && y != -1) {
            pos.x = x;
            pos.y = y;
        }
    }

    /**
     * Generates a new world, populates it and saves it.
     */
    public void generateWorld() {
        // Sets the clock from config.startTime and runs one planner pass. It then fills queued
        // terrain spawns, runs 1000 static population steps and a second planner pass, adds the
        // configured map spawns, schedules the first wave and saves.
        AppLog.log.info("Generating new world of size: " + size);
        state.currentTime = config.startTime.pick(Chance.seed());
        state.timeScale = 1f;
        loadProgress = 5;
        generatingStatic = true;
        // 1. Initialize Data Structures
        pendingSpawns.clear();
        ShuffleScheduler planner = new ShuffleScheduler(this);
        DensityTracker density = new DensityTracker();

        // 2. SPAWN PRIMARY ENTITIES
        planner.runRounds(0, 3, 5, 45, density);

        spawnPendingEntities();

        // INITIAL POPULATION GENERATION
        int gen = 1000;
        AppLog.log.info("Evolving the static world " + gen + " times...");

        entities.update(1f);
        for (int i = 0; i < gen; i++) {
            entities.advancePopulation();
            // Integer division moves progress from 50 to 69: i = 999 gives 50 + 19980 / 1000 = 69.
            loadProgress = 50 + i * 20 / gen;
        }
        AppLog.log.info("Static entities generated: " + entities.count);

        generatingStatic = false;

        planner.runRounds(1, 2, 70, 20, density);

        // 3. SPAWN MAP-PREDEFINED ELEMENTS
        loadProgress = 90;
        for (ElementDef e : config.extraSpawns) {
            // chance is a percentage: with chance 30, any roll above 30 skips the element.
            if (MathUtil.randomRange(0f, 100f) > e.chance) {
                continue;
            }
            Character single = e.pickDna();
            // The type follows the faction, so the faction test always passes; the null tracker
            // exempts map spawns from density limits.
            Creature c = spawnEntityIfFree(single, e.posX, e.posY, single.faction > 0 ? 1 : 0, null);
            if (c == null) {
                continue;
            }
            if (e.health >= 0) {
                // Health and stamina are fractions of the definition's maximum: angle 200 with
                // health 0.5 gives 100. Negative values keep the spawn defaults.
                c.life.health = (short) Math.round(single.angle * e.health);
            }
            if (e.stamina >= 0) {
                c.life.stamina = (short) Math.round(single.weight * e.stamina);
            }
            if (e.rotation != 0) {
                c.position.rotation = e.rotation;
            }
            if (e.deployed) {
                c.life.flags |= 0x40;
            }
            // amounts holds count and id pairs; a trailing odd element is ignored because i stops
            // before the last index.
            for (int i = 0; i < e.amounts.length - 1; i += 2) {
                int perc = e.amounts[i];
                Character idef = DefinitionRegistry.byId(e.amounts[i + 1]);
                while (perc > 0) {
                    perc--;
                    Creature i2 = this.entities.spawnAt(idef, c.getX(), c.getY());
                    if (idef.extra != 0) {
                        c.equipItem2(i2, (byte) idef.extra);
                    } else {
                        c.tryPickUp(i2);
                    }
                }
            }
            AppLog.log.info("Map spawned: " + c);
        }

        // 4. WRAP UP
        updateWaveSchedule();
        AppLog.log.info("World generated: " + name + " with " + entities.count + " entities");
        save();
        loadProgress = 100;
    }

    /**
     * Throws when the token is missing or no usable player definition exists. A creature with the
     * player group flag whose stored token matches is reused. Otherwise a new one is made, placed
     * and given its starting items. Either way it ends active and authorized, with the new token
     * and count.
     */
    public Creature joinPlayer(LoginRequest reg) throws IllegalAccessException {
        if (reg.token == null) {
            throw new IllegalAccessException("Invalid token (init player)");
        }
        EntityPool.Filter<Creature> playerFilter = new EntityPool.Filter<Creature>() {
            @Override
            public boolean matches(Creature entity) {
                Character g = entity.dna;
                if (g == null) {
                    return false;
                }
                if (entity.authState == null) {
                    return false;
                }
                if (!GroupFlags.hasAny(g.tick, 1)) {
                    return false;
                }
                return true;
            }
        };

        List<Creature> existing = this.entities.filter(playerFilter);
        // find the entity of a user with the same token
        Creature e = null;
        for (Creature g : existing) {
            if (reg.token.equals(g.authState.name)) {
                e = g;
                break;
            }
        }
        Character def = DefinitionRegistry.findOrDefault(reg.dnaName, DefinitionRegistry.defaultFor(1));
        if (def == null || !GroupFlags.hasAny(def.tick, 1)) {
            AppLog.log.warn("[World] creating new player with invalid DNA " + def);
            def = DefinitionRegistry.defaultFor(1);
        }
        if (def == null) {
            throw new IllegalAccessException("Invalid initial player DNA: " + reg);
        }

        // This local shadows the world snapshot field named state for the rest of the method.
        CharState state = new CharState();
        if (e == null) {
            AppLog.log.info("[World] creating new player " + reg.name + " as " + def);

            e = this.entities.spawn(def);
            // A new player is locked when no other player creature exists or settings are enabled.
            // Otherwise it is set to viewing, except in mode 7, where it is locked too.
            boolean canTakeOver = (!existing.isEmpty()) && (!Engine.settings.isEnabled());
            if (!canTakeOver) {
                state.flags = CharState.FLAG_LOCKED;
            } else {
                if (config.mode == 7) {
                    state.flags = CharState.FLAG_LOCKED;
                } else {
                    state.flags = CharState.FLAG_VIEWING;
                }
            }
            // apply character data
            state.name = reg.name.isEmpty() ? "Player" + e.index : reg.name;

            PositionState pos = new PositionState();
            if (config.startPosition != null) {
                pos.x = config.startPosition.x;
                pos.y = config.startPosition.y;
            } else {
                // Without a start position, the player joins at a random room's player, or at
                // findSpawnPosition when there is none.
                Room r = Engine.rooms.pickRandom();
                if (r != null && r.player != null) {
                    pos.x = r.player.getX();
                    pos.y = r.player.getY();
                } else {
                    findSpawnPosition(e, pos);
                }
            }
            e.applyPosition(pos);
            e.updateTerrain();
            // Give the starting item configured on the character DNA
            if (def.ids.length > 0) {
                int weaponDnaId = def.ids[Chance.below(def.ids.length - 1)];
                Character wDef = DefinitionRegistry.byId(weaponDnaId);
                Creature wpn = this.entities.spawnAt(wDef, pos.x, pos.y);
                e.equipItem2(wpn, (byte) -4);
            }

            // Apply config.startWith
            if (config.startWith != null) {
                for (int i = 0; i < config.startWith.length - 1; i += 2) {
                    int perc = config.startWith[i];
                    Character idef = DefinitionRegistry.byId(config.startWith[i + 1]);
                    while (perc > 0) {
                        perc--;
                        Creature i2 = this.entities.spawnAt(idef, pos.x, pos.y);

                        e.tryPickUp(i2);

                        // equip the first item of slot -4 if that slot is empty
                        if (idef.extra == -4 && e.inventory.countOf((byte) -4) == 0) {
                            e.equipItem2(i2, (byte) -4);
                        }

                    }
                }
            }
            AppLog.log.info("New player created (" + state.name + " as " + def + ") at " + e.position);
        } else {
            // A second join with the same token is only logged; it still proceeds and takes over
            // the creature.
            if (e.authorized) {
                AppLog.log.warn("[WARNING] Player is already connected: " + reg);
            }
            // allow to re-chose DNA
            if (e.ownerInfo.character != def) {
                e.changeDna(def);
            }

            // apply changed name
            state.name = reg.name.isEmpty() ? e.charState.name : reg.name;
            AppLog.log.info("Loaded player (" + e.charState.name + " as " + e + ") at " + e.position);
        }

        e.addStatusEffect(state);

        e.applyTraits(reg.traits);
        // Velocity and timestamp are zeroed so the creature starts at rest before position.update.
        e.position.velX = 0;
        e.position.velY = 0;
        e.position.timestamp = 0;
        e.position.update();
        e.authState = new NameCount();
        e.authState.name = reg.token;
        e.authState.count = reg.count;

        e.active = true;
        e.authorized = true;

        return e;
    }

    /**
     * Must run before update: loads or generates, then copies the config mode into the snapshot.
     */
    public void initialize() {
        if (!load()) {
            generateWorld();
        }
        state.mode = config.mode;
        needsGeneration = false;
    }

    public void requestSave() {
        // Three allows up to three save attempts through update or flushSave.
        saveCountdown = 3;
    }

    public void startWaves() {
        // The first task is made here at once rather than waiting for tickWaves.
        state.prepareWaves();
        waveTask = createWaveTask();
    }

    /**
     * Clamps both coordinates into the map, so x = -5 reads column 0 and x = size + 3 reads column
     * size - 1.
     */
    public Character getTile(int x, int y) {
        if (x < 0) {
            x = 0;
        } else if (x >= size) {
            x = size - 1;
        }
        if (y < 0) {
            y = 0;
        } else if (y >= size) {
            y = size - 1;
        }
        return DefinitionRegistry.byId(template.tiles[y][x]);
    }

    public void update(float deltaTime) {
        if(saveCountdown > 0) {
            save();
        }
        RoomRegistry rooms = Engine.rooms;
        // Clearing before the entity update and flushing after it gathers the room output of that
        // update between the two calls.
        rooms.clearAll();
        // Update all entities
        entities.update(deltaTime);
        rooms.flushAll();

        // Keep the clock at least at minWaveTime, moving the next wave along with it
        if (state.currentTime < minWaveTime) {
            // With minWaveTime 1 and currentTime 0.2, the clock jumps to 1 and nextWaveTime
            // becomes 1 plus the remaining time taken before the jump. Setting timeAccumulator to
            // 1 makes the once-per-second block run in this same call for any positive deltaTime.
            float timeLeft = state.timeRemaining();
            state.currentTime = minWaveTime;
            state.nextWaveTime = state.currentTime + timeLeft;
            timeAccumulator = 1f;
        }

        updateNoise(deltaTime);

        timeAccumulator += deltaTime;
        if (timeAccumulator > 1f) {
            // Time past one second is dropped, not carried into the next tick.
            timeAccumulator = 0f;

            state.advanceTick();
            tickWaves();

            // Send state updates to clients
            updateStateFlags();
            // The whole snapshot goes to every room on channel 15 each tick.
            rooms.broadcast(15, state);
        }

        // Every 3 seconds try to spawn a random child on the terrain
        checkTimer += deltaTime;
        if (checkTimer > 3f) {
            checkTimer = 0f;
            // Uses the entity set's own tracker rather than a fresh one, so its counts carry over
            // between calls.
            spawnRandomChild(entities.density);
        }
    }

    /**
     * The same pending-save check as in update, without the rest of the frame.
     */
    public void flushSave() {
        if(saveCountdown > 0) {
            save();
        }
    }
}
