/*
 * Walks the acting creature to a point given by the command; every update reissues moveTo with the
 * stored coordinates and returns true.
 */
package game.ai.task;

import app.log.AppLog;
import entity.Creature;
import net.NetMessage;

public class MoveTask implements Task<NetMessage> {

    /**
     * Allocated once per task and overwritten field by field in begin, so the command object is
     * not kept.
     */
    private final NetMessage destination;

    public MoveTask() {
        this.destination = new NetMessage();
    }

    @Override
    public boolean update(Creature activeEntity, float delta) {
        activeEntity.moveTo(destination.x, destination.y);
        return true;
    }

    @Override
    public void end(Creature activeEntity) {
        // Empty
    }

    @Override
    public boolean begin(Creature activeEntity, NetMessage command) {
        AppLog.logger.info("[MoveTask] " + activeEntity + " " + command.x + ":" + command.y);

        destination.sourceId = command.sourceId;
        destination.x = command.x;
        destination.y = command.y;

        return true;
    }
}
