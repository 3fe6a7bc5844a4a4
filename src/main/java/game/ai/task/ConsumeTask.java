/*
 * Has a creature pick up a target and, once its path wait ends, consume it. The eater either
 * morphs into the character the target's iconId names, or the target attacks the eater; in both
 * cases the target's health is set to zero. update relies on the target stored by a successful
 * start, and cancel clears the creature's action target.
 */
package game.ai.task;

import app.model2.Character;
import entity.Creature;
import registry.DefinitionRegistry;
import engine.Engine;
import messages.ActionPacket;
import failures.TaskFailures;
import logging.AppLog;

public class ConsumeTask implements Task<ActionPacket> {
    private Creature target;

    @Override
    public boolean start(Creature crit, ActionPacket message) {
        this.target = Engine.getCreature(message.targetId);
        if (this.target == null) {
            TaskFailures.missingEntity(getClass(), crit, message.targetId);
            return false;
        } else if (!crit.requestPickUp(this.target)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean update(Creature eater, float dt) {
        if (!eater.isWaitingOnPath()) {
            return true;
        }
        if (!eater.isMoving()) {
            return false;
        }
        // A positive iconId picks the morph branch: the eater's owner DNA is swapped and
        // reapplied, and its health and stamina are reset from the new character's angle and
        // weight.
        if (this.target.dna.iconId > (short) 0) {
            Character newDna = DefinitionRegistry.getCharacter(this.target.dna.iconId);
            AppLog.logger.info("[ConsumeTask] " + eater + " consumed " + this.target + " and will morph to " + newDna);
            eater.ownerInfo.dna = newDna;
            eater.applyDna(eater.ownerInfo);
            eater.shape.health = newDna.angle;
            eater.shape.stamina = newDna.weight;
            eater.sendEventNoTarget((byte) 2, true);
        } else {
            this.target.attackTarget(eater, this.target);
            if (this.target.dna.stamina > 0) {
                eater.sendEventNoTarget((byte) 15, true);
                eater.sendObjectiveEvent((byte) 15, this.target.dna.species);
            } else {
                eater.sendEventNoTarget((byte) 13, true);
                eater.sendObjectiveEvent((byte) 13, this.target.dna.species);
            }
        }
        // This runs after either branch, so a consumed target always ends at zero health.
        this.target.shape.health = 0.0f;
        this.target.shape.touch();
        return true;
    }

    @Override
    public void cancel(Creature crit) {
        crit.clearActionTarget();
    }
}
