/*
 * Equips an item into a slot or strips it, chosen in init. An equipSlot of 0 means strip and marks
 * action 123, while any other slot marks 124 once canEquip passes. execute strips at once, but
 * equips only when the item is in action range. An inactive target ends the task with nothing
 * done.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Equip;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class EquipTask implements Task<Equip> {
    private Entity target;
    private byte equipSlot;
    private byte action;
    private int toSlot;

    @Override
    public boolean execute(Entity entity, float delta) {
        boolean executed = true;

        if (target.active) {
            // Stripping skips the range check and passes the requested toSlot.
            if (action == 123) {
                entity.strip(target, toSlot);
            } else {
                if (entity.inActionRange(target)) {
                    entity.equip(target, equipSlot);
                    entity.react(Reaction.EQUIP, target.id);
                } else {
                    // init started the first walk; a target with positive DNA speed is chased to
                    // its current position each tick until in range.
                    if (target.dna.speed > 0) {
                        entity.move(target.posX, target.posY, true);
                    }
                    executed = false;
                }
            }
        }

        return executed;
    }

    @Override
    public boolean init(Entity entity, Equip action) {
        boolean success = false;
        target = S.entity(action.itemId);

        if (target == null) {
            Log.notFound(getClass(), entity, action.itemId);
        } else {
            toSlot = action.toSlot;
            if (action.equipSlot == 0) {
                if (entity.canStrip(target)) {
                    this.action = 123;
                } else {
                    Log.e(getClass(), entity, "can't strip", target);
                    return success;
                }
            } else {
                if (entity.canEquip(target, action.equipSlot)) {
                    this.action = 124;
                    this.equipSlot = action.equipSlot;

                    if (!entity.inActionRange(target)) {
                        entity.move(target.posX, target.posY, true);
                    }
                } else {
                    Log.e(getClass(), entity, "can't equip", target);
                    return success;
                }
            }
            success = true;
        }

        return success;
    }

    @Override
    public void stop(Entity entity) {

    }
}
