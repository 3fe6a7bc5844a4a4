/*
 * Moves the acting creature away from a target creature. begin only resolves the target. update
 * acts at most once per unit of accumulated delta and waits while waypoints remain. It finishes
 * once the target is out of reach within the actor's level; otherwise it tries up to four jittered
 * points along the away vector and walks to the first acceptable tile.
 */
package game.ai.task;

import app.model2.Character;
import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import game.util.Chance;
import net.ActionPacket;

public class EvadeTask implements Task<ActionPacket> {

    private Creature target;
    /**
     * Starts at 0, so the first update acts at once; each pass then resets it to 1 and counts it
     * down by delta.
     */
    private float timer;

    @Override
    public boolean update(Creature activeEntity, float delta) {
        timer -= delta;
        if (timer > 0f) {
            return false;
        }

        timer = 1f;

        if (activeEntity.hasWaypoints()) {
            return false;
        }

        if (!activeEntity.canReachWithin(target, activeEntity.dna.level)) {
            return true;
        }

        final float x = (activeEntity.getX() - target.getX());
        final float y = (activeEntity.getY() - target.getY());
        // Squared distance used directly as the divisor: with x=3 and y=4 it is 25, so the offsets
        // are jitter times 3/25 and 4/25. Zero becomes 1 when both positions coincide.
        float distance = (x * x + y * y);
        if (distance <= 0f) {
            distance = 1f;
        }

        // Jitter bounds shrink as i falls: i=4 uses (5, 7) on x and i=1 uses (2, 4). A missing
        // tile, or a positive row sharing no bits with the actor's depth, moves on to the next
        // try.
        for (int i = 4; i > 0; i--) {
            final int tx = (int) (activeEntity.getX() + Chance.jitter(i + 1, i + 3) * x / distance);
            final int ty = (int) (activeEntity.getY() + Chance.jitter(2, i + 3) * y / distance);
            final Character tile = Engine.world.map.tileAt(tx, ty);
            if (tile != null) {
                if ((tile.row > 0) && ((tile.row & activeEntity.dna.depth) == 0)) {
                    continue;
                }
                activeEntity.moveTo(tx, ty);
                return false;
            }
        }

        return true;
    }

    @Override
    public void end(Creature activeEntity) {
        activeEntity.clearPickupTarget();
    }

    @Override
    public boolean begin(Creature activeEntity, ActionPacket command) {
        this.target = Engine.findCreature(command.targetId);
        if (this.target == null) {
            TaskLog.missing(getClass(), activeEntity, command.sourceId);
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "EvadeTask (" + target + ")";
    }
}
