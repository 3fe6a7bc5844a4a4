/*
 * Picks a target creature up into the acting creature's inventory. begin refuses viewing actors,
 * needs a free slot for the target's dna and a passing canPick, then requests a pick-up. Once
 * movement resumes, update calls tryPickUp and emits an event chosen by the target's link state.
 */
package game.ai.task;

import app.log.AppLog;
import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import net.ActionPacket;

public class PickupTask implements Task<ActionPacket> {

    private Creature target;

    @Override
    public boolean update(Creature activeEntity, float delta) {
        if (!activeEntity.isWaitingOnPath()) {
            return true;
        }

        if (!activeEntity.isMoving()) {
            return false;
        }

        // Read before tryPickUp, so the kind reflects the link beforehand: 7 for a free target, 12
        // otherwise.
        final int eventKind = (target.link.isFree()) ? 7 : 12;
        activeEntity.tryPickUp(target);
        activeEntity.sendEvent((byte) eventKind, target.id, true);
        activeEntity.sendObjectiveEvent((byte) eventKind, target.dna.id);
        return true;
    }

    @Override
    public void end(Creature activeEntity) {
        // empty
    }

    @Override
    public boolean begin(Creature activeEntity, ActionPacket command) {
        if (activeEntity.charState.isViewing()) {
            activeEntity.sendEventNoTarget((byte) 38, false);
            return false;
        }

        this.target = Engine.findCreature(command.targetId);
        if (target == null) {
            TaskLog.missing(getClass(), activeEntity, command.sourceId);
            return false;
        }

        // A NullPointerException from the slot or pick checks is logged, the inventory's onFull
        // handler runs, and begin returns false.
        try {
            // -128 means no free slot
            final byte slot = activeEntity.inventory.slotFor(target.dna);
            if (slot == -128) {
                activeEntity.sendEventNoTarget((byte) 28, false);
                return false;
            }
            if (!activeEntity.canPick(target, slot)) {
                TaskLog.refuse(getClass(), activeEntity, "cannot pick", target);
                return false;
            }

            return activeEntity.requestPickUp(this.target);
        } catch (NullPointerException e) {
            AppLog.logger.error("[EntityContainer] getAvailableSlot", e);
            activeEntity.inventory.onFull(activeEntity);
            return false;
        }
    }
}
