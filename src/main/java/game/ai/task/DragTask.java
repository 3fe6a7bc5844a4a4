/*
 * Moves a target creature to a marked point. start checks the dragger and the destination, stores
 * a copy of the point and walks the dragger there. Once the path wait ends, update places the
 * target at that point, applies the position and sends drag events.
 */
package game.ai.task;

import entity.Creature;
import engine.Engine;
import messages.Marker;
import messages.NetMessage;
import logging.AppLog;

public class DragTask implements Task<Marker> {
    private Creature target;
    private NetMessage destination;

    @Override
    public boolean start(Creature dragger, Marker message) {
        this.target = Engine.getCreature(message.creatureId);
        if (this.target == null) {
            // A missing target fails without reporting a failure.
            return false;
        }
        // Both refusal paths touch the target's position without changing its coordinates.
        if (dragger.timers.isViewing()) {
            dragger.sendEventNoTarget((byte) 38, false);
            this.target.position.touch();
            return false;
        } else if (!Engine.world.tileGrid.isValidLocation(this.target.dna, (int) message.x, (int) message.y)) {
            this.target.position.touch();
            return false;
        } else {
            this.destination = new NetMessage();
            this.destination.creatureId = message.creatureId;
            this.destination.x = message.x;
            this.destination.y = message.y;
            return dragger.moveTo(this.destination.x, this.destination.y);
        }
    }

    @Override
    public boolean update(Creature dragger, float dt) {
        if (!dragger.isWaitingOnPath()) {
            return true;
        }
        if (!dragger.isMoving()) {
            return false;
        }
        this.target.dragMessage = this.destination;
        this.target.position.x = this.destination.x;
        this.target.position.y = this.destination.y;
        this.target.applyPosition(this.target.position);
        AppLog.logger.info(dragger + " dragged " + this.target + " to " + this.destination);
        this.target.sendEventNoTarget((byte) 25, true);
        dragger.sendObjectiveEvent((byte) 25, this.target.dna.species);
        return true;
    }

    @Override
    public void cancel(Creature dragger) {
    }
}
