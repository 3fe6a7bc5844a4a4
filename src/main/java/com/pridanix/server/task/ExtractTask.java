/*
 * Fills a target's inventory with the DNA named by its extract data once the actor is in range of
 * a chosen point. init requires the target and its extract data and starts the walk. execute waits
 * for range, fills, flags broadcasts and reacts EXTRACT. An inactive target ends the task with
 * nothing made.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class ExtractTask implements Task<Drop> {
    private Entity target;
    private int tx;
    private int ty;

    @Override
    public boolean execute(Entity entity, float delta) {
        // Every path ends the task except still being out of range.
        boolean executed = true;

        if (target.active) {
            if (entity.inActionRange(tx, ty)) {
                // The product DNA is looked up from the target's extract data on each extraction.
                Dna dna = DnaMap.get(target.dna.extract.dna);

                // Creates items until the inventory reports no room to stack that DNA, which may
                // mean none at all. An item the target cannot pick is removed and ends the fill.
                while (target.inventory().canStack(dna)) {
                    Entity item = S.world.entities.create(dna, target.posX, target.posY);
                    if (!target.pick(item)) {
                        item.remove();
                        break;
                    }
                }

                target.requestBroadcastStates = true;
                entity.requestUpdateInventory = true;
                entity.requestBroadcastStates = true;
                entity.react(Reaction.EXTRACT, target.id);
            } else {
                executed = false;
            }
        }

        return executed;
    }

    @Override
    public boolean init(Entity entity, Drop action) {
        boolean success = false;
        target = S.entity(action.targetId);

        if (target == null) {
            Log.notFound(getClass(), entity, action.id);
        } else if (target.dna.extract == null) {
            Log.e(getClass(), entity, "cannot extract", target);
        } else {
            tx = action.x;
            ty = action.y;

            if (!entity.inActionRange(action.x, action.y)) {
                entity.move(action.x, action.y);
            }
            success = true;
        }

        return success;
    }

    @Override
    public void stop(Entity entity) {
    }
}
