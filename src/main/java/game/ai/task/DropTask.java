/*
 * Drops items from one inventory slot of a target creature at a point. begin collects up to count
 * items from the slot, rejects the whole drop if any item cannot go at the point, and walks the
 * user there. Once the path wait ends, update drops each item near the point and reports each
 * success or failure.
 */
package game.ai.task;

import java.util.ArrayList;
import java.util.List;

import entity.Creature;
import engine.Engine;
import spatial.Profiler;
import messages.Marker;
import failures.TaskFailures;
import logging.AppLog;

public class DropTask implements Task<Marker> {
    private final List<Creature> items = new ArrayList();
    private final Profiler location = new Profiler();
    private Creature target;

    @Override
    public boolean begin(Creature user, Marker action) {
        // The list is reused between runs, so entries from an earlier begin are dropped.
        this.items.clear();
        this.target = Engine.getCreature(action.creatureId);
        if (this.target == null) {
            TaskFailures.missingEntity(getClass(), user, action.creatureId);
            return false;
        }
        // The first item with an invalid drop location aborts begin, so nothing is dropped even if
        // the other items would fit.
        for (Creature item : this.target.inventory.peekSlot(action.slot, action.count)) {
            if (Engine.world.tileGrid.isValidDropLocation(item, action.x, action.y)) {
                this.items.add(item);
            } else {
                TaskFailures.reject(getClass(), user, " cannot drop " + item + " at " + action.x + ":" + action.y + " - invalid location");
                return false;
            }
        }
        this.location.set(action.x, action.y);
        AppLog.logger.info("[DropTask] " + user + " dropping " + this.items.size() + " items @ " + this.location + " from slot " + action.slot);
        return user.moveTo(this.location.x, this.location.y);
    }

    @Override
    public boolean update(Creature dropper, float dt) {
        if (!dropper.isWaitingOnPath()) {
            return true;
        }
        if (!dropper.isMoving()) {
            return false;
        }
        for (Creature toDrop : this.items) {
            // scatter each item slightly around the drop point
            float dx = ((float) Math.sin(Math.random() * 3.141592653589793d * 2.0d)) * 0.5f;
            float dy = ((float) Math.cos(Math.random() * 3.141592653589793d * 2.0d)) * 0.5f;
            // Items leave the target's inventory, and the target need not be the dropper walking
            // to the point.
            if (this.target.dropItemAt(toDrop, this.location.x + dx, this.location.y + dy)) {
                dropper.sendObjectiveEvent((byte) 11, toDrop.dna.species);
            } else {
                dropper.sendEvent((byte) 16, toDrop.id, false);
            }
        }
        this.items.clear();
        return true;
    }

    @Override
    public void end(Creature dropper) {
    }
}
