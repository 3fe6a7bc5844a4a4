/*
 * Judges whether a source creature can reach a goal for a destination creature. The goal is either
 * a creature whose rounded position is re-read on each check, or a fixed rounded point. The range
 * is computed once from the destination's damage and bounds height. checkReachable returns early
 * when in range or when pathfinding does not apply, keeps the last computed goal cell as a cache,
 * and stores the path result in blocked; getBlocker exposes any obstructing creature found.
 */
package game.ai.task;

import app.log.AppLog;
import entity.Creature;
import game.engine.Engine;

/**
 * Helper to check if the target is reachable from an entity.
 */
public class ReachTask {

    private final Creature source;
    private final Creature destination;
    public final Creature goal;

    private int goalX;
    private int goalY;
    private int lastX;
    private int lastY;
    /**
     * Holds the last canReachDirect or canReachPath result and gates the blocker search.
     */
    private boolean blocked;

    public ReachTask(Creature source, Creature destination, Creature goal) {
        this.source = source;
        this.destination = destination;
        this.goal = goal;
        this.goalX = goal.getRoundedX();
        this.goalY = goal.getRoundedY();
        // No cell has been computed yet; the cache check in checkReachable compares against these.
        this.lastX = -1;
        this.lastY = -1;

        // action range
        this.updateRange();
    }

    public ReachTask(Creature source, Creature destination, float x, float y) {
        this.source = source;
        this.destination = destination;
        this.goal = null;

        this.goalX = Math.round(x);
        this.goalY = Math.round(y);
        this.lastX = -1;
        this.lastY = -1;

        // action range
        this.updateRange();
    }

    // --- basic

    private void updateRange() {
        // With damage 2 and bounds height 5 the range is 5; without bounds it stays 2.
        this.range = destination.dna.damage;
        if (destination.dna.bounds != null) {
            this.range = Math.max(destination.dna.bounds.height, range);
        }

        if (Engine.debugId == source.id) {
            AppLog.logger.info("[ReachTask] " + source + " actionRange=" + range);
        }
    }

    /**
     * Returns false for an untargetable creature, or when the source is guarded, owned, or not
     * blocked at the goal cell. Returns true when in range, when faction is 0 or less, when the
     * source is busy, or after a computation.
     */
    public boolean checkReachable() {
        blocker = null;

        if (!canMove()) {
            return false;
        }

        if (goal != null) {
            goalX = goal.getRoundedX();
            goalY = goal.getRoundedY();
        }

        // check range first
        if (isInRange()) {
            return true;
        }

        // check pre-requisites (for pathfinding)
        if (source.dna.faction <= 0) {
            return true;
        }

        if (source.actionState.isBusy()) {
            return true;
        }

        if (source.actionState.isGuarded()) {
            return false;
        }

        if (source.link.hasOwner()) {
            return false;
        }

        if (!source.isBlockedAt(goalX, goalY)) {
            return false;
        }

        if (source.hasWaypoints()) {
            if (goal != null) {
                final boolean temporary = (destination.dna.bounds != null);
                final boolean inVision = source.canReachWithin(goal, source.dna.level);
                final boolean search = (source.dna.options.mode == 1);

                if (search && inVision && !blocked && !temporary && !Creature.isInteractable(blocker)) {
                    blocker = Engine.world.spawns.findBlocker(source, goal, destination.dna.score);
                    if (Engine.debugId == source.id) {
                        AppLog.logger.info("[ReachTask] " + source + " blockedBy=" + blocker);
                    }
                }
            }

            // With waypoints and an unchanged goal cell, the earlier result stands and nothing is
            // recomputed.
            if ((goalX == lastX) && (goalY == lastY)) {
                return true;
            }
        }

        lastX = goalX;
        lastY = goalY;

        // Positive armor uses a direct-line check; otherwise a path search bounded by
        // options.limit, with flags == 1 passed as its last argument.
        if (source.dna.armor > 0) {
            blocked = Engine.world.map.canReachDirect(source, source.getRoundedX(), source.getRoundedY(), goalX, goalY);

        } else {
            blocked = Engine.world.map.canReachPath(
                    source,
                    source.getRoundedX(),
                    source.getRoundedY(),
                    goalX,
                    goalY,
                    source.dna.options.limit,
                    source.dna.options.flags == 1);

        }

        if (Engine.debugId == source.id) {
            AppLog.logger.info("[ReachTask] COMPUTE " + source + " canReach=" + blocked + " " + goal);
        }

        return true;
    }

    // --- blocker data

    private Creature blocker;
    private float range;

    public Creature getBlocker() {
        return blocker;
    }

    public boolean isInRange() {
        if (goal == null) {
            return source.isWithin(goalX, goalY, range);
        }

        // The goal counts as in range without a distance check when it is the destination, when
        // the source's actionState is at it, or when the source owns it.
        if (destination == goal) {
            return true;
        }

        // carried or a carrier
        if (source.actionState.isAt(goal.id)) {
            return true;
        }

        if (goal.link.ownerId == source.id) {
            return true;
        }

        // close to another entity
        return goal.isWithin(source.getX(), source.getY(), range);
    }

    public boolean canMove() {
        return (goal == null || Creature.isTargetable(goal)) && Creature.isTargetable(destination);
    }
}
