/*
 * Resolves two interactable creatures from a command. Once the user's path wait ends, it makes the
 * modifier attack the target, sends an outcome event chosen by the modifier's stamina, and sets
 * the modifier's health to zero. start must succeed before update, because update dereferences the
 * two fields that start stores.
 */
package game.ai.task;

import entity.Creature;
import engine.Engine;
import messages.ChaseCommand;
import failures.TaskFailures;
import logging.AppLog;

public class ApplyTask implements Task<ChaseCommand> {
    private Creature modifier;
    private Creature target;

    @Override
    public boolean start(Creature user, ChaseCommand message) {
        this.target = Creature.ifInteractable(Engine.getCreature(message.targetId));
        this.modifier = Creature.ifInteractable(Engine.getCreature(message.modifierId));
        if (this.target == null) {
            TaskFailures.missingEntity(getClass(), user, message.targetId);
            return false;
        } else if (this.modifier == null) {
            TaskFailures.missingEntity(getClass(), user, message.modifierId);
            return false;
        } else if (this.target == this.modifier) {
            AppLog.logger.warn("[ApplyTask] target == modifier " + this.target);
            return false;
        } else {
            return user.startReachCheck(this.modifier, this.target);
        }
    }

    @Override
    public boolean update(Creature user, float dt) {
        if (!user.isWaitingOnPath()) {
            return true;
        }
        if (!user.isMoving()) {
            return false;
        }
        this.modifier.attackTarget(this.target, this.modifier);
        // A positive stamina sends code 15 to the target plus an objective event for the user;
        // otherwise only code 13 goes to the target.
        if (this.modifier.dna.stamina > 0) {
            this.target.sendEventNoTarget((byte) 15, true);
            user.sendObjectiveEvent((byte) 15, this.target.dna.species);
        } else {
            this.target.sendEventNoTarget((byte) 13, true);
        }
        this.modifier.shape.health = 0.0f;
        this.modifier.shape.touch();
        return true;
    }

    @Override
    public void cancel(Creature user) {
    }
}
