/*
 * Runs an emote against another creature: begin looks up the target by id and requests a pick-up
 * of it. update then waits on the actor's path state, and once movement resumes it rotates the
 * target by 90, copies the target's scale into the actor's weight and sends event 4.
 */
package game.ai.task;

import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import net.ActionPacket;

public class EmoteTask implements Task<ActionPacket> {

    private Creature target;

    @Override
    public boolean update(Creature activeEntity, float delta) {
        if (!activeEntity.isWaitingOnPath()) {
            return true;
        }

        if(!activeEntity.isMoving()) {
            return false;
        }

        target.rotate(90);
        activeEntity.weight = target.position.scale;
        activeEntity.sendEvent((byte) 4, target.id, true);
        return true;
    }

    @Override
    public void end(Creature activeEntity) {
        // empty
    }

    @Override
    public boolean begin(Creature activeEntity, ActionPacket command) {
        this.target = Engine.findCreature(command.targetId);
        if (target == null) {
            TaskLog.missing(getClass(), activeEntity, command.sourceId);
            return false;
        }

        return activeEntity.requestPickUp(this.target);
    }
}
