/*
 * Toggles the acting creature between mounted on and dismounted from a target. begin refuses
 * viewing actors, resolves the target, and picks the direction from the actor's actionState before
 * requesting a pick-up. update applies it once movement resumes. Mounting needs a shared owner,
 * stores kind 8 and the target id, records a mount message and emits event 36 to both sides;
 * dismounting resets kind to 0 and target to -1.
 */
package game.ai.task;

import app.log.AppLog;
import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import net.ActionPacket;
import net.NetMessage;

public class MountTask implements Task<ActionPacket> {

    private Creature target;
    /**
     * Fixed in begin; update applies it without recomputing.
     */
    private byte action;

    // -2 dismounts when already mounted on the target, 8 mounts it
    private byte resolveAction(Creature mount) {
        final boolean linked = mount.actionState.target == target.id;
        final boolean unlink = linked && (mount.actionState.kind == 8);
        return unlink ? (byte) -2 : (byte) 8;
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
            AppLog.logger.info(activeEntity + " unmounted " + target);
        } else {
            // When owners differ, update returns false and writes nothing; dismounting skips this
            // check.
            if (!activeEntity.sharesOwnerWith(target)) {
                return false;
            }

            // Each mount builds a new message holding the actor's id and the target's position at
            // this moment.
            activeEntity.mountMessage = new NetMessage();
            activeEntity.mountMessage.sourceId = activeEntity.id;
            activeEntity.mountMessage.x = target.getX();
            activeEntity.mountMessage.y = target.getY();

            activeEntity.actionState.kind = (action);
            activeEntity.actionState.target = (target.id);
            activeEntity.sendObjectiveEvent((byte) 36, target.dna.id);
            target.sendEventNoTarget((byte) 36, true);
            AppLog.logger.info(activeEntity + " mounted " + target);
        }

        // Touched on both branches, so both mounting and dismounting mark the state.
        activeEntity.actionState.touch();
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
            TaskLog.missing(getClass(), activeEntity, command.targetId);
            return false;
        }

        this.action = resolveAction(activeEntity);

        return activeEntity.requestPickUp(this.target);
    }
}
