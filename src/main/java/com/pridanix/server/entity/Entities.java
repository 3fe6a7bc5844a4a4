/*
 * Manages the server's pool of entities: stepping them, rebuilding inventories after a load, and
 * answering spatial target queries through the inherited quad tree. The per-frame update adds
 * delta to a time accumulator and, each time it passes one, lets one evolve group of entities
 * evolve, while evolve() handles one group per call; groups cycle from -1 up to 58. The query
 * methods share two scratch arrays, so a returned array stays valid only until a later query
 * clears it. afterLoad relies on created flags and pick states already read into the entities.
 */
package com.pridanix.server.entity;

import com.pridanix.core.api.entity.AbstractEntities;
import com.pridanix.core.math.QuadTree;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.core.types.Group;
import com.badlogic.gdx.math.MathUtils;

public class Entities extends AbstractEntities<Entity> {

    /**
     * Scratch buffer filled by quad tree queries; cleared at the start of each query method and
     * returned directly by queryNear.
     */
    private final EntityArray queryResult = new EntityArray();
    /**
     * Holds the filtered output of queryTargetsInRange, kept apart from queryResult because that
     * method iterates queryResult while adding matches.
     */
    private final EntityArray tempQueryResult = new EntityArray();
    /**
     * Group currently allowed to evolve; compared with each entity's evolveGroup and wrapped to -1
     * once it reaches 59.
     */
    private byte evolveGroup;
    /**
     * Delta accumulated since the last group advance in update; reset to exactly 0 on each
     * advance, which the entity loop tests for.
     */
    private float tickTime;
    private int forceTickCount;

    public Entities(int maxSize, PathFinder pathFinder) {
        super(maxSize, pathFinder, new QuadTree(maxSize));
    }

    /**
     * Runs two full passes: first applies the states of created entities not marked controlled,
     * then attaches each contained entity to its parent's inventory at its saved slot, skipping
     * controlled parents. The passes are separate so every parent has applied its states before
     * any child is added.
     */
    public void afterLoad() {
        for (int i = 0; i < size; i++) {
            Entity e = items[i];
            if (e != null && e.created)
                if (!e.controlled)
                    e.applyStates();
        }
        for (int i = 0; i < size; i++) {
            Entity e = items[i];
            if (e != null && e.created)
                if (e.pickState.isInsideContainer()) {
                    // parentId indexes items directly, so it has to be a valid slot in the pool.
                    Entity parent = items[e.pickState.parentId];
                    if (!parent.controlled)
                        parent.addToInventory(e, e.pickState.slot);
                }
        }
    }

    /**
     * Evolves only entities in the current group, applying their states first, and disposes any
     * that requested removal during that step. With evolveGroup at 58, this pass handles group 58,
     * the counter becomes 59 and wraps to -1, so groups -1 through 58 are visited in turn.
     */
    public void evolve() {
        for (int i = 0; i < size; i++) {
            Entity e = items[i];
            if (e.evolveGroup == evolveGroup) {
                e.applyStates();
                e.evolve();
                if (e.requestRemoval)
                    dispose(e.id);
            }
        }

        evolveGroup++;
        if (evolveGroup >= 59)
            evolveGroup = -1;
    }

    /**
     * Forces count full passes over every active entity, ignoring evolve groups and removal
     * requests; a count of 0 or less runs nothing.
     */
    public void evolve(int count) {
        forceTickCount = count;
        while (forceTickCount > 0) {
            forceTickCount--;
            for (int i = 0; i < size; i++) {
                Entity e = items[i];
                if (e != null && e.active) {
                    e.applyStates();
                    e.evolve();
                }
            }
        }
    }

    /**
     * Rebuilds parent's inventory from scratch by scanning all created entities whose pickState
     * points at parent's id and placing each at its saved slot; parent states are applied before
     * the clear.
     */
    public void loadInventory(Entity parent) {
        parent.applyStates();
        Entity e;
        parent.inventory().clear();
        for (int i = 0; i < size; i++) {
            e = items[i];
            if (e != null && e.created)
                if (e.pickState.parentId == parent.id)
                    parent.addToInventory(e, e.pickState.slot);
        }
    }

    @Override
    protected Entity[] newArray(int size) {
        return new Entity[size];
    }

    @Override
    protected Entity newInstance() {
        return new Entity();
    }

    /**
     * Finds an entity within source's dna range that lies between source and dest. Both thresholds
     * start as the squared source–dest distance; a candidate must be nearer than that to source
     * and to dest, and its distances then become the new thresholds. Example: source (0,0) and
     * dest (10,0) give 100 and 100; a candidate at (3,0) scores 9 and 49 and is taken; one at
     * (5,0) then fails because 25 is not below 9.
     */
    public Entity queryClosestBetween(Entity source, Entity dest, int searchGroup) {
        Entity result = null;
        float px = source.posX - dest.posX;
        float py = source.posY - dest.posY;
        float dx;
        float dy;
        float dstSource;
        float dstDest;
        float touchDistDest = px * px + py * py;
        dx = dest.posX - source.posX;
        dy = dest.posY - source.posY;
        float touchDistSource = dx * dx + dy * dy;

        queryResult.clear();
        quadTree.query(source.posX, source.posY, source.dna.range, queryResult);

        Entity e;
        for (int i = 0; i < queryResult.count; i++) {
            e = queryResult.items[i];
            // Excludes source, dest, entities sharing source's dna id and contained ones; mobility
            // passes when either side has none or their bit masks overlap.
            if (e != null && e.isActive() && e.id != source.id && e.id != dest.id && e.dna != null && e.dna.id != source.dna.id
                    && !e.pickState.isInsideContainer()
                    && (e.dna.mobility <= 0 || source.dna.mobility <= 0 || ((source.dna.mobility & e.dna.mobility) != 0))
                    && Group.match(searchGroup, e.dna.group)) {
                dx = source.posX - e.posX;
                dy = source.posY - e.posY;
                dstSource = dx * dx + dy * dy;
                dx = dest.posX - e.posX;
                dy = dest.posY - e.posY;
                dstDest = dx * dx + dy * dy;

                if (dstSource < touchDistDest && dstDest < touchDistSource) {
                    touchDistDest = dstSource;
                    touchDistSource = dstDest;
                    result = e;
                }
            }
        }

        return result;
    }

    /**
     * Returns the shared queryResult buffer, so the caller has to finish with it before another
     * query clears it.
     */
    public EntityArray queryNear(Entity source, float range) {
        queryResult.clear();
        quadTree.query(source.posX, source.posY, range, queryResult);
        return queryResult;
    }

    /**
     * Picks one target according to query.resultType, scanning the quad tree result within
     * source's dna range when useRange is set and the whole pool otherwise.
     */
    public Entity queryTarget(Entity source, TargetQuery query) {
        Entity result = null;
        Entity e;
        float d;
        float dx;
        float dy;
        float dst = Float.MAX_VALUE;
        queryResult.clear();

        float radiusSq = source.range2;

        int size;
        Entity[] items;
        if (query.useRange) {
            quadTree.query(source.posX, source.posY, source.dna.range, queryResult);
            size = queryResult.count;
            items = queryResult.items;
        } else {
            size = this.size;
            items = this.items;
        }

        for (int i = 0; i < size; i++) {
            e = items[i];

            // Accepts active entities other than source, of another dna, free or equipped, in a
            // requested group and no excluded one, not of source's first spawn dna,
            // mobility-compatible and, when the source modifies health, below full health. Because
            // && binds tighter than ||, the terrain surface check applies only when source has a
            // positive mobility.
            if (e != null && e.isActive() && e.id != source.id && e.dna != null && e.dna.id != source.dna.id &&
                    (!e.pickState.isInsideContainer() || e.pickState.equipped != 0) &&
                    (query.groups & e.dna.group) != 0 &&
                    (query.excludeGroups <= 0 || (query.excludeGroups & e.dna.group) <= 0) &&
                    (source.dna.spawn == null || source.dna.spawn.dnas.length <= 0 ||
                            source.dna.spawn.dnas[0] != e.dna.id) &&
                    (source.dna.mobility <= 0 || (e.dna.mobility <= 0 || (source.dna.mobility & e.dna.mobility) != 0) &&
                            (!query.useTerrain || e.terrainDna == null || e.terrainDna.surface <= 0 || (source.dna.mobility & e.terrainDna.surface) != 0)) &&
                    (source.dna.modifyHealth <= 0 || e.lifeState.health != e.dna.maxHealth)) {

                dx = source.posX - e.posX;
                dy = source.posY - e.posY;

                d = dx * dx + dy * dy;

                // The limit is source.range2, or the larger of it and the target's range2 with
                // useGreaterRange; without useRange any distance passes.
                if (d <= (query.useRange ? query.useGreaterRange ? Math.max(radiusSq, e.range2) : radiusSq : Float.MAX_VALUE)) {
                    // 0: closest, 1: first match, 2: random pick among closer candidates
                    if (query.resultType == 0) {
                        if (d < dst) {
                            dst = d;
                            result = e;
                        }
                    } else if (query.resultType == 1) return e;
                    else if (query.resultType == 2) {
                        // Keeps the first match, then swaps in a closer one only on a coin flip,
                        // so the result is not always the nearest.
                        if (result == null) {
                            result = e;
                            dst = d;
                        } else if (MathUtils.randomBoolean() && d < dst) {
                            dst = d;
                            result = e;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects every matching target strictly within range of source. Candidates come from the
     * quad tree using source's dna range, or from the whole pool once that range reaches
     * worldSize; range is then applied as a second squared-distance filter. The filter matches
     * queryTarget's, minus the spawn and terrain checks.
     */
    public EntityArray queryTargetsInRange(Entity source, int range, int groups, int excludeGroups) {
        Entity e;
        float d;
        float dx;
        float dy;

        // Squared so it compares with d without a square root; range 5 keeps entities whose d is
        // below 25.
        float touchDistance = range * range;

        queryResult.clear();
        tempQueryResult.clear();

        int size;
        Entity[] items;
        if (source.dna.range >= worldSize) {
            size = this.size;
            items = this.items;
        } else {
            quadTree.query(source.posX, source.posY, source.dna.range, queryResult);
            size = queryResult.count;
            items = queryResult.items;
        }

        for (int i = 0; i < size; i++) {
            e = items[i];

            if (e.isActive() && e.id != source.id && e.dna != null &&
                    e.dna.id != source.dna.id && (!e.pickState.isInsideContainer() || e.pickState.equipped != 0) &&
                    (e.dna.group & groups) != 0 && (excludeGroups <= 0 || (e.dna.group & excludeGroups) <= 0) &&
                    (e.dna.mobility <= 0 || source.dna.mobility <= 0 || (e.dna.mobility & source.dna.mobility) != 0) &&
                    (source.dna.modifyHealth <= 0 || e.lifeState.health != e.dna.maxHealth)) {

                dx = source.posX - e.posX;
                dy = source.posY - e.posY;

                d = dx * dx + dy * dy;

                if (d < touchDistance)
                    tempQueryResult.add(e);
            }
        }

        return tempQueryResult;
    }

    /**
     * Every entity gets update(e, delta); one evolves only on the frame where tickTime was just
     * reset and its group matches. At delta 0.25, the fifth frame brings tickTime to 1.25, resets
     * it, advances the group and evolves that group's entities.
     */
    @Override
    public void update(float delta) {
        tickTime += delta;
        if (tickTime > 1) {
            tickTime = 0;
            evolveGroup++;
        }

        Entity e;
        for (int i = 0; i < size; i++) {
            e = items[i];
            // update(e, delta) comes first, so it runs for every entity whatever the tick.
            if (update(e, delta) && tickTime == 0 && e.evolveGroup == evolveGroup) {
                e.evolve();
            }
        }

        // The wrap runs after the loop, so a pass where evolveGroup became 59 still matches
        // entities tagged 59 before the counter returns to -1.
        if (evolveGroup >= 59)
            evolveGroup = -1;
    }
}
