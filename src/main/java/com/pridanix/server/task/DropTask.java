/*
 * Drops one item, or every item in an inventory slot, at a map point. init validates the target
 * and location, copies the request into a reused Drop and starts a walk. execute waits until the
 * point is in action range, then drops, reacting DROP on success or DENIED on failure. A failed
 * init nulls the stored Drop, so execute then ends at once with an error log.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.inventory.InventorySlot;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class DropTask implements Task<Drop> {
    private Entity target;
    private Drop drop;

    @Override
    public boolean execute(Entity entity, float delta) {
        boolean end = true;

        if (drop == null) {
            Ge.log.e(entity + " cannot drop (drop data is null)");
        } else {
            if (entity.inActionRange(drop.x, drop.y)) {
                if (drop.fromSlot >= 0) {
                    // fromSlot indexes the slots of the target owner's inventory; an index past
                    // the end reacts DENIED and ends the task.
                    if (drop.fromSlot >= target.owner.inventory().slots.size()) {
                        Ge.log.e(entity + " cannot drop from slot " + drop.fromSlot + ": no such slot");
                        entity.react(Reaction.DENIED, target.id);
                        return end;
                    }
                    InventorySlot slot = target.owner.inventory().slots.get(drop.fromSlot);
                    // A copy of slot.items is iterated so changes that dropping makes to that list
                    // do not affect the loop; each drop's result is ignored.
                    for (Entity item : new ArrayList<Entity>(slot.items)) {
                        entity.drop(item, drop.x, drop.y);
                    }
                } else {
                    if (!entity.drop(target, drop.x, drop.y)) {
                        entity.react(Reaction.DENIED, target.id);
                        return end;
                    }
                }

                entity.react(Reaction.DROP, target.id);
            } else {
                end = false;
            }
        }

        return end;
    }

    @Override
    public boolean init(Entity entity, Drop action) {
        boolean success = false;
        this.target = S.entity(action.targetId);

        if (target == null) {
            Log.notFound(getClass(), entity, action.targetId);
        } else if (target.pickState == null) {
            Log.e(getClass(), entity, "pickState is null on", target);
        } else {
            Entity parent = S.entity(target.pickState.parentId);
            if (parent == null) {
                Log.e(getClass(), entity, "parent not found: " + target.pickState.parentId);
            } else if (target.pickState.parentId != entity.id && parent.controlled) {
                Log.e(getClass(), entity, "cannot drop", target);
            } else if (!S.pathFinder.isValidLocation(target, action.x, action.y)) {
                Log.e(getClass(), entity, " cannot drop " + target + " at " + action.x + ":" + action.y + " - invalid location");
            } else {
                // The stored Drop is reused across inits instead of keeping the caller's object.
                if (drop == null) drop = new Drop();
                drop.id = action.id;
                drop.targetId = action.targetId;
                drop.x = action.x;
                drop.y = action.y;
                drop.fromSlot = action.fromSlot;

                if (!entity.inActionRange(drop.x, drop.y)) {
                    entity.move(drop.x, drop.y, true);
                }

                Ge.log.v(entity + " dropping " + target + " @ " + drop.x + ":" + drop.y + " from slot " + drop.fromSlot);
                success = true;
            }
        }

        if (!success) drop = null;
        return success;
    }

    @Override
    public void stop(Entity entity) {
    }
}
