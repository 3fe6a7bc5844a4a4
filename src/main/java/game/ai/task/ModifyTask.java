/*
 * Has the acting creature use a modifier creature on a target, by a direct attack or by a cast.
 * begin runs a chain of guards, equips a held modifier into slot -4, primes the cooldown and
 * starts a reach check. update rechecks the target and applies the modifier once per baseHealth of
 * accumulated delta while the actor is moving. When the actor is not moving, update stores the
 * path target in castItem, which end copies into chaseBlocker and charState.mode.
 */
package game.ai.task;

import app.log.AppLog;
import app.model2.Cargo;
import app.model2.Character;
import entity.Creature;
import game.ai.log.TaskLog;
import game.engine.Engine;
import game.flags.ActionFlags;
import game.registry.DefinitionRegistry;
import game.util.Chance;
import net.ChaseCommand;

public class ModifyTask implements Task<ChaseCommand> {

    public Creature target;
    public Creature modifier;
    /**
     * Cleared in begin and on every apply pass, and set only when the actor is not moving; end
     * publishes it.
     */
    public Creature castItem;

    /**
     * Spawns a creature from one of the cargo's item ids at the given point. One item uses
     * items[0]; with more, the index comes from Chance.nextInt(length - 1), so three items draw
     * nextInt(2).
     */
    private Creature selectCastTarget(Cargo parent, float x, float y) {
        final Character def = (parent.items.length == 1)
                ? DefinitionRegistry.characterById(parent.items[0])
                : DefinitionRegistry.characterById(parent.items[Chance.nextInt(parent.items.length - 1)]);

        return Engine.world.spawns.createAt(def, x, y);
    }

    /**
     * Returns true when the task should finish. A direct attack is used when the modifier has no
     * bounds or the target's col carries flag 32; otherwise the modifier is cast.
     */
    private boolean applyModify(Creature activeEntity) {
        if (modifier.dna.bounds == null || ActionFlags.hasFlag(target.dna.col, 32)) {
            final boolean modified = activeEntity.attackTarget(target, modifier);
            if (modified) {
                // mutual modify
                if (target != activeEntity) {
                    // A frozen target counter-attacks, using itself as the modifier, when its
                    // score is 0 or it can interact with the actor.
                    if (target.dna.frozen) {
                        if ((target.dna.score == 0) || target.canInteractWith(activeEntity)) {
                            target.attackTarget(activeEntity, target);
                        }
                    }
                }

                // With negative stamina the task ends once health is at or below 0; otherwise it
                // ends only when health exactly equals dna.angle.
                if (modifier.dna.stamina < 0) {
                    modifier.sendEvent((byte) 9, target.id, true);
                    target.sendEvent((byte) 10, activeEntity.id, true);
                    return target.vitals.health <= 0f;

                } else {
                    modifier.sendEvent((byte) 15, target.id, true);
                    target.sendEventNoTarget((byte) 15, true);
                    return target.vitals.health == target.dna.angle;
                }
            } else {
                AppLog.logger.warn("[ModifyTask] " + modifier + " didn't modify " + target + " - stopping attack");
                return true;
            }
        }

        return castModify(activeEntity);
    }

    /**
     * Returns false after a leap, so the task continues. It returns true only when no item is
     * found and the actor has no bounds of its own to spawn from. An active bounds always spawns a
     * fresh cast item; otherwise an inventory item listed in bounds.items is tried first.
     */
    private boolean castModify(Creature activeEntity) {
        final Cargo bounds = modifier.dna.bounds;
        if (bounds.active) {
            activeEntity.beginLeap(selectCastTarget(bounds, activeEntity.getX(), activeEntity.getY()), target, bounds);
        } else {
            Creature item = activeEntity.findInInventory(bounds.items);
            if (item == null) {
                if (activeEntity.dna.bounds == null) {
                    AppLog.logger.warn("[ModifyTask] " + activeEntity + " with " + modifier + " at " + target + " - no items to cast");
                    activeEntity.sendEvent((byte) 16, target.id, true);
                    return true;
                }

                item = selectCastTarget(activeEntity.dna.bounds, activeEntity.getX(), activeEntity.getY());
            }

            activeEntity.beginLeap(item, target, bounds);
        }

        // Only auth-state actors wear the modifier, by 1 per cast.
        if (activeEntity.hasAuthState()) {
            activeEntity.drainEquipped(1, modifier);
        }

        modifier.sendEvent((byte) 9, target.id, true);
        return false;
    }

    @Override
    public boolean update(Creature activeEntity, float delta) {
        if (!activeEntity.isWaitingOnPath()) {
            return true;
        }

        if (!Creature.isInteractable(target) || (target.vitals.health <= 0f) || (!modifier.canInteractWith(target))) {
            AppLog.logger.info("[ModifyTask] " + activeEntity + " stopped modifying " + target + " (no longer applicable)");
            return true;
        }

        if (activeEntity.hasAuthState()) {
            if (activeEntity.charState.mode != target.id) {
                activeEntity.charState.mode = target.id;
                activeEntity.charState.touch();
            }
        }

        // When isMoving is false, the path target is recorded and the task ends only if one
        // exists; pathFailed keeps the raw isMoving result.
        activeEntity.pathFailed = activeEntity.isMoving();
        if (!activeEntity.pathFailed) {
            castItem = activeEntity.getPathTarget();
            return castItem != null;

        } else {
            castItem = null;

            // begin primed knockback to baseHealth, so the first pass applies at once. After the
            // reset to 0, with baseHealth 1.5 and delta 0.5, the next apply comes on the third
            // update.
            modifier.knockback += delta;
            if (modifier.knockback < modifier.dna.baseHealth) {
                return false;
            }
            modifier.knockback = 0f;
            // Actors with a positive faction give up when the target no longer matches their mask.
            if (activeEntity.dna.faction > 0) {
                if (!activeEntity.matchesMask(target)) {
                    AppLog.logger.info("[ModifyTask] " + activeEntity + " cannot reach " + target + " (surface changed to " + target.terrainDna + ")");
                    return true;
                }
            }

            return applyModify(activeEntity);
        }
    }

    @Override
    public void end(Creature activeEntity) {
        activeEntity.chaseBlocker = castItem;
        activeEntity.clearViewTarget();

        if (activeEntity.hasAuthState()) {
            // For auth-state actors, mode becomes the path target's id, or -1 when there is none.
            if (castItem == null) {
                activeEntity.charState.mode = -1;
            } else {
                activeEntity.charState.mode = castItem.id;
            }
            activeEntity.charState.touch();
        }
    }

    @Override
    public boolean begin(Creature activeEntity, ChaseCommand command) {
        castItem = null;

        this.target = Engine.findCreature(command.targetId);
        if (this.target == null) {
            TaskLog.missing(getClass(), activeEntity, command.sourceId);
            return false;
        }

        if (activeEntity.id == target.id) {
            TaskLog.reject(getClass(), activeEntity, "cannot modify itself");
            return false;
        }

        if (activeEntity.charState.isViewing()) {
            TaskLog.reject(getClass(), activeEntity, "is in limited state");
            activeEntity.sendEventNoTarget((byte) 38, false);
            return false;
        }

        if (activeEntity.actionState.target == target.id) {
            AppLog.logger.warn(activeEntity + " cannot modify target=" + target + " (linked to)");
            return false;
        }

        this.modifier = Engine.findCreature(command.modifierId);
        if (this.modifier == null) {
            TaskLog.missing(getClass(), activeEntity, command.modifierId);
            return false;
        }

        if ((this.modifier.dna == null) || (this.target.dna == null)) {
            AppLog.logger.warn(activeEntity + " cannot modify target=" + target + " modifier=" + modifier + " (not active)");
            return false;
        }

        if (!modifier.canInteractWith(target)) {
            AppLog.logger.warn(activeEntity + " cannot modify target=" + target + " modifier=" + this.modifier + " (don't match)");
            return false;
        }

        // Auth-state actors may not modify other auth-state creatures unless the rules allow it.
        // They also may not modify items owned by another creature whose holder has auth state.
        if (activeEntity.hasAuthState()) {
            if (target.hasAuthState()
                    && !Engine.rules.allowsModifyPlayers()) {
                TaskLog.reject(getClass(), activeEntity, "cannot modify other players");
                return false;
            }
            if (target.link.hasOwner()) {
                if (target.link.ownerId != activeEntity.id) {
                    final Creature holder = target.getHolder();
                    if (holder != null) {
                        if (holder.hasAuthState()) {
                            TaskLog.reject(getClass(), activeEntity, "cannot modify items inside other player's container");
                            return false;
                        }
                    }
                }
            }
        }

        // A modifier other than the actor that is not free must be equipped into slot -4, the slot
        // the extract task drains as a tool.
        if (modifier != activeEntity) {
            if (!modifier.link.isFree()) {
                if (!activeEntity.equipItem2(modifier, (byte) -4)) {
                    AppLog.logger.warn(activeEntity + " cannot modify " + target + " modifier=" + modifier + " was not equipped");
                    return false;
                }
            }
        }

        // cooldown
        modifier.knockback = modifier.dna.baseHealth;

        return activeEntity.startReachCheck(this.modifier, this.target);
    }
}
