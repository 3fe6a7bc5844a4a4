/*
 * Extracts a new creature from a target's motion definition. begin requires the target to have a
 * motion and walks the actor to the command point. Once movement resumes, update wears the tool in
 * slot -4 and rolls against the motion phase. On success it either spawns the result loose near
 * the actor, or spawns it at the target and places it into a free slot of the target's inventory.
 */
package game.ai.task;

import app.log.AppLog;
import app.model2.Character;
import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import game.flags.ActionFlags;
import game.registry.DefinitionRegistry;
import game.util.Chance;
import net.Portal;

public class ExtractTask implements Task<Portal> {

    private Creature target;

    /**
     * update passes the target here, not the actor; the result is true only when that creature has
     * an appearance and the parent's col carries flag 2.
     */
    private boolean canExtract(Creature activeEntity, Character parent) {
        if (activeEntity.dna.appearance == null) {
            return false;
        }

        if (!ActionFlags.hasFlag(parent.col, 2)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean update(Creature activeEntity, float delta) {
        if (!activeEntity.isWaitingOnPath()) {
            return true;
        }

        if (!activeEntity.isMoving()) {
            return false;
        }

        // The tool is drained by 1 on every attempt before the roll, so failed attempts still wear
        // it.
        final Creature tool = activeEntity.inventory.getAt((byte) -4);
        if (tool != null) {
            activeEntity.drainEquipped(1, tool);
        }

        // With phase 70, any roll above 70 fails and emits event 24 from the target; a higher
        // phase leaves fewer failing rolls.
        if (Chance.nextInt(100) > target.dna.motion.phase) {
            target.sendEvent((byte) 24, target.id, true);
            AppLog.logger.info("[ExtractTask] " + target + " failed to extract (chance)");
            return true;
        }

        Character parent = DefinitionRegistry.characterOf(target.dna.motion.frames);
        // Loose extraction respects the spawn cap for this parent and drops the result within half
        // a unit of the actor on each axis.
        if (!canExtract(target, parent)) {

            if (Engine.world.spawns.isAtCapacity(parent)) {
                target.sendEvent((byte) 24, target.id, true);
                AppLog.logger.info("[ExtractTask] " + target + " max population reached: " + parent);
                return true;
            }

            final float dx = Chance.nextFloat(-0.5f, 0.5f);
            final float dy = Chance.nextFloat(-0.5f, 0.5f);

            final Creature extraction = Engine.world.spawn(parent, activeEntity.getX() + dx, activeEntity.getY() + dy);

            AppLog.logger.info("[ExtractTask] " + target + " extracted " + extraction);
            target.sendEvent((byte) 5, target.id, true);

            return true;
        }

        // -128 means no free slot
        final byte slot = target.inventory.slotFor(parent);
        if (slot == -128) {
            AppLog.logger.info("[ExtractTask] " + target + " cannot pick " + parent + " slot=" + slot);
            activeEntity.sendEventNoTarget((byte) 16, false);
            return true;
        }

        // The creature is spawned only after a slot is found, so a full inventory never creates
        // one.
        final Creature extraction = Engine.world.spawn(parent, target.getX(), target.getY());

        // Only a successful placement touches the target's vitals and sends events; a failed
        // placement is only logged.
        if (target.pickUpInto(extraction, slot)) {
            target.vitals.touch();
            AppLog.logger.info("[ExtractTask] " + target + " extracted " + extraction);
            target.sendEvent((byte) 5, target.id, true);
            activeEntity.sendObjectiveEvent((byte) 5, target.dna.id);
        } else {
            AppLog.logger.info("[ExtractTask] " + target + " failed to pick " + extraction);
        }

        return true;
    }

    @Override
    public void end(Creature activeEntity) {
        // empty
    }

    @Override
    public boolean begin(Creature activeEntity, Portal command) {
        this.target = Engine.findCreature(command.targetId);
        if (this.target == null) {
            TaskLog.missing(getClass(), activeEntity, command.sourceId);
            return false;
        }

        if (this.target.dna.motion == null) {
            TaskLog.refuse(getClass(), activeEntity, "cannot extract", target);
            return false;
        }

        return activeEntity.moveTo(command.x, command.y);
    }
}
