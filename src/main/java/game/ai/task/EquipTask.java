/*
 * Equips or strips an item on the acting creature, chosen by the sign of the command's slot. A
 * slot of zero or more is stripped inside begin, so update returns true straight away. A negative
 * slot is first checked with canEquipInto; the item is then requested for pick-up, and update
 * equips it into that slot once movement resumes and sends event 8.
 */
package game.ai.task;

import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import net.Spring;

public class EquipTask implements Task<Spring> {

    private Creature target;
    private byte slot;

// constants
    private static final byte EQUIP = (byte) -3;
    private static final byte STRIP = (byte) -2;
    /**
     * Defaults to 0 until begin runs; only STRIP makes update return early.
     */
    private byte state;

    @Override
    public boolean update(Creature activeEntity, float delta) {
        if (state == STRIP) {
            return true;
        }

        if (!activeEntity.isWaitingOnPath()) {
            return true;
        }

        if (!activeEntity.isMoving()) {
            return false;
        }

        activeEntity.equipItem2(target, slot);
        activeEntity.sendEvent((byte) 8, target.id, true);
        activeEntity.sendObjectiveEvent((byte) 8, target.dna.id);
        return true;
    }

    @Override
    public void end(Creature activeEntity) {
        // empty
    }

    @Override
    public boolean begin(Creature activeEntity, Spring command) {
        this.target = Engine.findCreature(command.targetId);
        if (this.target == null) {
            TaskLog.missing(getClass(), activeEntity, command.targetId);
            return false;
        }

        this.slot = command.slot;
        // For example, slot 2 takes the strip branch and slot -4 takes the equip branch.
        if (slot >= 0) {
            this.state = STRIP;
            if (activeEntity.isEquippedBy(target)) {
                activeEntity.stripItem(target, slot);
                return true;
            } else {
                TaskLog.refuse(getClass(), activeEntity, "can't strip", target);
                return false;
            }
        } else {
            if (!activeEntity.canEquipInto(target, slot)) {
                TaskLog.refuse(getClass(), activeEntity, "can't equip", target);
                return false;
            }
        }

        this.state = EQUIP;
        // Reached only for negative slots, because every strip path has already returned.
        return activeEntity.requestPickUp(this.target);
    }
}
