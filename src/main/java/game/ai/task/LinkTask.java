/*
 * Links, follows or unlinks a target creature relative to the acting creature. Unlike entering and
 * mounting, the state is written into the target's actionState, with its target set to the actor's
 * id. begin rejects viewing actors and invalid actions, then requests a pick-up. update applies
 * the action once movement resumes and emits event 35 from the target in every applied case.
 */
package game.ai.task;

import app.log.AppLog;
import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import net.ActionPacket;

public class LinkTask implements Task<ActionPacket> {

    private Creature target;
    private byte action;

    // -2 unlinks, 1 links, 2 follows, -1 is invalid
    private byte resolveAction(Creature enter, short what) {
        // A target linked to a different creature gives -1; one linked to this actor can be
        // toggled. For example, what=512 gives 1 on an unlinked target and -2 on a linked one, and
        // 1024 gives 2 whenever the link check passes.
        final boolean linked = (target.actionState.target >= 0);
        if (linked) {
            if (enter.id != target.actionState.target) {
                AppLog.logger.info("[LinkTask] " + enter + " cannot link a linked entity " + target);

                return -1;
            }
        }

        if (what == 512) {
            return (linked) ? (byte) -2 : (byte) 1;
        } else if (what == 1024) {
            return 2;
        } else {
            return -1;
        }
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
            // Unlinking also clears the target's view and follow targets and resets its path.
            target.actionState.kind = 0;
            target.actionState.target = (-1);
            target.clearViewTarget();
            target.clearFollowTarget();

            target.resetPath();

            AppLog.logger.info(activeEntity + " unlinked " + target);
        } else {
            // Kind stores 1 or 2 exactly as resolved; only linking and following send the
            // objective event.
            target.actionState.kind = (action);
            target.actionState.target = (activeEntity.id);
            activeEntity.sendObjectiveEvent((byte) 35, target.dna.id);

            AppLog.logger.info(activeEntity + " linked " + target + " mode=" + action);
        }

        target.actionState.touch();
        target.sendEventNoTarget((byte) 35, true);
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
        if (this.target == null) {
            TaskLog.missing(getClass(), activeEntity, command.targetId);
            return false;
        }

        this.action = resolveAction(activeEntity, command.action);
        if (this.action == -1) {
            AppLog.logger.info(activeEntity + " cannot link " + target + " (invalid action)");
            return false;
        }

        return activeEntity.requestPickUp(this.target);
    }
}
