/*
 * Drives an entity to use a modifier entity (itself or an item it carries) on a target, acting
 * once per modifier rate period until the target dies, is fully healed, or the task gives up. init
 * validates the request, equips the modifier if needed and starts the approach. execute runs each
 * tick: it throttles on modifier.rateTime, then either acts through modify when in range or keeps
 * walking through move. Casters throw or spawn items instead of acting directly. The instance is
 * reused between requests, so init resets the walking bookkeeping.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.dna.Cast;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

public class ModifyTask implements Task<Modify> {
    public Entity target;
    public Entity modifier;
    /**
     * Reach used for every range check: a fixed 2 for targets matching action flag 32, otherwise
     * the modifier's own actionRange.
     */
    private float actionRange;
    private Cast cast;
    private boolean blocked;
    /**
     * Rate periods counted since a blocking entity became the target; once this passes three, the
     * task ends.
     */
    private int blockedModifyTimes;
    /**
     * Last destination given to entity.move by move(); each new destination is compared against it
     * so near-identical walks are not re-issued.
     */
    private int targetX, targetY;
    /**
     * Counts rate periods in which the entity stood idle with canReachTarget set; at three, the
     * path is treated as blocked.
     */
    private int blockedTimes;
    private boolean isControlledByPlayer;

    /**
     * Returns true when the task is finished. With a cast and a target not matching action flag
     * 32, it throws an item; otherwise it applies the modifier directly and keeps going while a
     * damaged target is still alive or a healed one is below max health.
     */
    private boolean modify(Entity entity) {
        if (cast != null && !Action.match(target.dna.actions, 32)) {
            if (cast.spawn) {
                // With one dna it is used as is; with n of them, MathUtils.random(n - 1) picks an
                // index from 0 to n - 1 inclusive.
                Dna dna = cast.dnas.length == 1 ? DnaMap.get(cast.dnas[0]) : DnaMap.get(cast.dnas[MathUtils.random(cast.dnas.length - 1)]);
                Entity item = S.world.entities.create(dna, entity.posX, entity.posY);

                entity.cast(item, target, true, cast.speed);
                Ge.log.v(entity + " casting " + item+" at "+target);
            } else {
                Entity item = modifier.findItemToCast(cast.dnas);
                // Nothing castable is carried, so the entity reacts with DENIED and the task ends.
                if (item == null) {
                    entity.react(Reaction.DENIED, target.id);
                    return true;
                }
                entity.cast(item, target, true, cast.speed);
            }

            modifier.react(Reaction.ATTACK, target.id);
            // Stationary casters (speed 0) finish after one cast; mobile ones keep the task
            // running and cast again next period.
            return entity.dna.speed == 0;
        } else {
            if (entity.modify(target, modifier)) {
                S.sessions.broadcastIfVisible(target, 13, target.lifeState);
            }
            // The target applies its own modify back to the entity when the target's modify groups
            // include the entity's group; each side's life state is broadcast only when its modify
            // call returned true.
            if (Group.match(target.dna.modify, entity.dna.group) && target.modify(entity, target)) {
                S.sessions.broadcastIfVisible(entity, 13, entity.lifeState);
            }

            // A negative modifyHealth counts as damage and anything else as healing. For example,
            // healing a target at 40 of 50 health returns false, so the next period heals again.
            if (modifier.dna.modifyHealth < 0) {
                if (Action.match(target.dna.actions, 32))
                    entity.react(Reaction.CONSUME, target.id);
                else {
                    modifier.react(Reaction.ATTACK, target.id);
                    target.react(Reaction.HIT, entity.id);
                }
                if (target.lifeState.health > 0)
                    return false;
            } else {
                entity.react(Reaction.HEAL, target.id);
                if (target.lifeState.health != target.dna.maxHealth)
                    return false;
            }
        }

        return true;
    }

    /**
     * Walking is not throttled by rate; entities with zero speed never move.
     */
    private void move(Entity entity) {
        if (entity.dna.speed > 0) {
            int tx, ty;
            boolean exact = true;
            if (entity.enemy) {
                // Enemies aim at a random cell within one of the target on each axis.
                tx = target.posX + MathUtils.random(-1, 1);
                ty = target.posY + MathUtils.random(-1, 1);
            } else if (modifier.dna.cast != null) {
                // casters only walk until the target is within action range
                float xd = target.posX - entity.posX;
                float yd = target.posY - entity.posY;
                // Walks only far enough to bring the target one unit inside actionRange. For
                // example, with offset (6, 8), distance 10 and range 4, distanceToMove is 7, so
                // the step is round(4.2)=4 and round(5.6)=6.
                float distanceToMove = (float) Math.sqrt(xd * xd + yd * yd) - actionRange + 1;
                if (distanceToMove > 0) {
                    float length = (float) Math.sqrt(xd * xd + yd * yd);
                    tx = entity.posX + MathUtils.round(distanceToMove * (xd / length));
                    ty = entity.posY + MathUtils.round(distanceToMove * (yd / length));
                    exact = false;
                } else {
                    return;
                }
            } else {
                tx = target.posX;
                ty = target.posY;
            }

            // re-issue the move only when idle or the destination changed noticeably
            float xd = tx - targetX;
            float yd = ty - targetY;
            // Squared-distance threshold of 15: a shift of (3, 3) gives 18 and re-issues the walk,
            // while (2, 3) gives 13 and does not while the entity is still walking.
            boolean move = !entity.walking || (xd * xd + yd * yd) > 15;
            if (move) {
                targetY = ty;
                targetX = tx;
                entity.move(tx, ty, exact);
            }
        }
    }

    @Override
    public boolean execute(Entity entity, float delta) {
        // Without an active modifier the tick does nothing, and the task stays current.
        if (modifier.dna == null || !modifier.active)
            return false;

        modifier.rateTime += delta;
        // rateTime lives on the modifier entity, not in the task, so accumulated delta gates at
        // most one action per dna.rate.
        if (modifier.rateTime > modifier.dna.rate) {
            modifier.rateTime = 0;

            // The task ends once the target is inactive, dead, or in a group the modifier can no
            // longer modify.
            if (!target.active || target.lifeState.health <= 0 || !Group.match(target.dnaState.dna.group, modifier.dna.modify))
                return true;

            if (blocked) {
                ++blockedModifyTimes;
                // After retargeting onto a blocker, three more rate periods are allowed; the
                // fourth ends the task even if the blocker survives.
                if (blockedModifyTimes > 3) {
                    blocked = false;
                    return true;
                }
            }

            if (modifier.inRange(target, actionRange))
                return modify(entity);

            if (entity.dna.speed > 0) {
                if (!isControlledByPlayer) {
                    // The path counts as blocked, so the closest entity between the actor and the
                    // target, queried with entity.dna.modify, becomes the new target.
                    if (blockedTimes >= 3) {
                        // path is blocked: attack whatever stands in the way
                        Entity nextTarget = S.world.entities.queryClosestBetween(entity, target, entity.dna.modify);
                        if (nextTarget != null) {
                            target = nextTarget;
                            blockedTimes = 0;
                            blockedModifyTimes = 0;
                            blocked = true;
                            if (!modifier.inRange(target, actionRange))
                                entity.move(target.posX, target.posY, true);
                        } else {
                            return true;
                        }
                    } else {
                        if (!entity.walking) {
                            if (!entity.canReachTarget)
                                entity.move(target.posX, target.posY, true);
                            else
                                ++blockedTimes;
                        }
                        // Only a moving target needs its destination refreshed; the walk toward a
                        // still target was already issued.
                        if ((target.dnaState.dna.speed > 0)  && !modifier.inRange(target, actionRange))
                            move(entity);
                    }
                } else {
                    // Player-controlled actors only track moving targets and never retarget.
                    if (target.dna.speed > 0)
                        move(entity);
                }
            }
        }

        return false;
    }

    @Override
    public boolean init(Entity entity, Modify params) {
        target = S.entity(params.targetId);
        if (target == null) {
            Log.notFound(getClass(), entity, params.id);
            return false;
        }

        if (entity.id == target.id) {
            Log.e(getClass(), entity, "cannot modify itself");
            return false;
        }

        // A controlled target inside a container may only be modified by the entity whose id is
        // its parentId.
        if (target.controlled && target.pickState.isInsideContainer() && target.pickState.parentId != entity.id) {
            Log.e(getClass(), entity, "cannot modify items inside other player's container");
            return false;
        }

        modifier = S.entity(params.modifierId);
        if (modifier == null) {
            Log.notFound(getClass(), entity, params.modifierId);
            return false;
        }
        if (modifier.dna == null || target.dna == null)
            return false;
        if (!Group.match(modifier.dna.modify, target.dna.group)) {
            Log.e(getClass(), entity, "modify groups don't match", target);
            return false;
        }
        // A separate modifier that is not equipped goes into the right hand first; if equipping
        // fails, the request is rejected.
        if (modifier != entity && modifier.pickState.equipped == 0) {
            if (!entity.equip(modifier, EquipSlot.RIGHT_HAND))
                return false;
        }

        cast = modifier.dna.cast;

        if (Action.match(target.dna.actions, 32))
            actionRange = 2;
        else
            actionRange = modifier.dna.actionRange;

        // Zeroed because the instance is reused, so a stale destination cannot suppress the first
        // walk.
        targetX = 0;
        targetY = 0;
        blockedTimes = 0;
        isControlledByPlayer = entity.controlled;

        if (!modifier.inRange(target, actionRange))
            move(entity);

        // Priming rateTime to the full rate makes the first execute tick act at once, since any
        // positive delta pushes it past rate.
        modifier.rateTime = modifier.dna.rate;

        return true;
    }

    @Override
    public void stop(Entity entity) {
    }


    @Override
    public String toString() {
        // Falls back to the terrain at the last walk destination when the target has no
        // terrainDna.
        return "ModifyTask: " + target + " @ " + (target.terrainDna != null ? target.terrainDna.name : S.world.terrainAt(targetX, targetY).name);
    }
}
