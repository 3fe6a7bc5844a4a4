/*
 * Toggles the acting creature's entered state on another creature. begin resolves the target,
 * decides from the actor's actionState whether this run enters or leaves, and requests a pick-up
 * of the target. update applies that decision once movement resumes by writing kind and target
 * into the actor's own actionState and touching it. Entering also needs a shared owner and emits
 * event 36 to both sides; leaving resets kind to 0 and target to -1.
 */
package game.ai.task;

import app.log.AppLog;
import app.state.ActionState;
import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import net.ActionPacket;

public class EnterTask implements Task<ActionPacket> {

    private Creature target;
    /**
     * Set once in begin and not recomputed by update, so the direction chosen at begin is the one
     * applied.
     */
    private byte action;

    // -2 leaves the target when already entered into it, 4 enters it
    private byte resolveAction(Creature enter) {
        final ActionState state = enter.actionState;
        final boolean linked = (state.target == target.id);
        final boolean unlink = linked && (state.kind == 4);
        return unlink ? (byte) -2 : (byte) 4;
    }

    @Override
    public boolean update(Creature activeEntity, float delta) {
        if (!activeEntity.isWaitingOnPath()) {
            return true;
        }

        if (!activeEntity.isMoving()) {
            return false;
        }

        if (action == -2) {
            activeEntity.actionState.kind = 0;
            activeEntity.actionState.target = (-1);
            AppLog.logger.info(activeEntity + " exited " + target);
        } else {
            // When owners differ, update returns false and writes nothing; leaving skips this
            // check.
            if (!activeEntity.sharesOwnerWith(target)) {
                return false;
            }
            activeEntity.actionState.kind = (action);
            activeEntity.actionState.target = (target.id);
            activeEntity.sendObjectiveEvent((byte) 36, target.dna.id);
            target.sendEventNoTarget((byte) 36, true);
            AppLog.logger.info(activeEntity + " entered " + target);
        }

        activeEntity.actionState.touch();
        return true;
    }

    @Override
    public void end(Creature activeEntity) {
        // empty
    }

    @Override
    public boolean begin(Creature activeEntity, ActionPacket command) {
        this.target = Engine.findCreature(command.targetId);
        if (this.target == null) {
            TaskLog.missing(getClass(), activeEntity, command.targetId);
            return false;
        }

        this.action = resolveAction(activeEntity);
        return activeEntity.requestPickUp(this.target);
    }
}
