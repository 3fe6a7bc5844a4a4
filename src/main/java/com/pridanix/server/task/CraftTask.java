/*
 * Runs a crafting order over several ticks. init resolves the crafter entity and the DNA to make,
 * then starts the approach. execute walks the actor to the crafter and asks canCraft to fill the
 * shared craftData. It then either crafts at once into the inventory, or walks on to the drop
 * point and crafts there. craft makes up to amount items through doCraft, then flags broadcasts,
 * equips the product and charges credit. The crafting flag marks the drop-point phase, and stop
 * finishes that phase.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Credit;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

import java.util.HashSet;

public class CraftTask implements Task<Craft> {
    /**
     * The entity holding the recipe, not the acting entity that craft and doCraft also name
     * crafter; a consuming recipe morphs this entity into the product.
     */
    private Entity crafter;
    private Dna dnaToCraft;
    private int dropX;
    private int dropY;
    private boolean pick;
    private int amount;
    private int recipe;
    private boolean crafting;
    /**
     * Slot the previous picked item landed in, reset to -1 at the start of each craft call and
     * handed to pick for the next item of the batch.
     */
    private int lastSlot;
    private int creditsAvailable;

    /**
     * Filled by canCraft and read by doCraft for the entities to consume and by craft for the
     * credit cost; one instance is reused for every check.
     */
    private CraftData craftData = new CraftData();

    private void craft(Entity crafter, CraftData craftData, int x, int y, boolean broadcast) {
        Entity crafted = null;

        Ge.log.v(crafter + " is crafting " + amount + " items");

        lastSlot = -1;

        // A consuming recipe runs once whatever amount is. Otherwise each item re-runs canCraft,
        // iterations that fail it make nothing, and crafted keeps the last item made. Example:
        // amount 3 with ingredients for two yields two items, and crafted is the second.
        if (craftData.consumeCrafter) {
            crafted = doCraft(crafter, craftData, x, y, broadcast);
        } else {
            for (int a = 0; a < amount; a++) {
                if (crafter.canCraft(this.crafter, dnaToCraft, recipe, creditsAvailable, craftData)) {
                    crafted = doCraft(crafter, craftData, x, y, broadcast);
                }
            }
        }

        if (crafted != null) {
            this.crafter.requestBroadcastStates = true;
            this.crafter.requestBroadcastContainer = true;

            // equip
            if ((dnaToCraft.equip & 0x10) == 16 && crafter.canEquip(crafted, 16)) {
                // Reached only when bit 0x10 of the DNA's equip mask is set and canEquip accepts
                // the last crafted item for that value.
                crafter.equip(crafted, EquipSlot.RIGHT_HAND);
                crafter.react(Reaction.EQUIP, crafter.id);
            }

            // update crafter
            crafter.requestBroadcastContainer = true;
            crafter.requestBroadcastStates = true;
            crafter.requestUpdateInventory = true;
            crafter.react(Reaction.CRAFTED, this.crafter.id);
            crafter.requestBroadcastCraftReaction = crafted;
            crafter.sendRecipes(this.crafter.id);

            // consume credit
            if (craftData.creditToConsume > 0) {
                // The cost goes once per batch to the actor's player session as a negative Credit
                // amount aimed at the last crafted item.
                Ge.log.v("Consume credit: " + craftData.creditToConsume);
                Credit credit = new Credit();
                credit.amount = -craftData.creditToConsume;
                credit.targetId = crafted.id;
                S.sessions.getByPlayerId(crafter.id).messenger.send(31, credit);
            }
        } else {
            Ge.log.e(crafter + " was unable to craft " + amount + " items");
        }
    }

    /**
     * Makes one product and takes every entity in craftData out of the actor's inventory and the
     * world. The last parameter picks the new item into the inventory, dropping it at x, y if pick
     * fails. When false, the item stays where it was created, turned to the actor's last applied
     * rotation.
     */
    private Entity doCraft(Entity crafter, CraftData craftData, int x, int y, boolean pick) {
        Entity crafted;

        if (craftData.consumeCrafter) {
            this.crafter.morph(dnaToCraft);
            crafted = this.crafter;
            Ge.log.v("Crafted: " + dnaToCraft.name + " (morphed)");

            for (Entity consume : craftData.entitiesToConsume) {
                Ge.log.v(crafter + " craft: " + dnaToCraft.name + ", consumed " + consume.id + " " + consume.dna.name);
                crafter.removeFromInventory(consume);
                consume.remove();
            }
        } else {
            crafted = S.world.entities.create(dnaToCraft, x, y);
            for (Entity consume : craftData.entitiesToConsume) {
                Ge.log.v(crafter + " craft: " + dnaToCraft.name + ", consumed " + consume.id + " " + consume.dna.name);
                crafter.removeFromInventory(consume);
                consume.remove();
            }

            // pick item on craft
            if (pick) {
                if (!crafter.pick(crafted, lastSlot)) {
                    // unable to pick, drop
                    crafter.drop(crafted, x, y);
                    Ge.log.v(crafter + " crafted but cannot pick: " + dnaToCraft.name + " with id: " + crafted.id);
                } else {
                    Ge.log.v(crafter + " crafted and picked: " + dnaToCraft.name + " with id: " + crafted.id);
                    lastSlot = crafted.pickState.slot;
                }

            } else {
                crafted.positionState.rotation = crafter.lastAppliedRotation;
                Ge.log.v(crafter + " crafted: " + crafted + " @ " + x + ":" + y);
            }
        }

        crafted.requestBroadcastStates = true;

        return crafted;
    }

    /**
     * Returns true once finished: after crafting, on a refused drop location, when the crafter is
     * inactive, or when canCraft fails. It returns false while the actor is still walking.
     */
    @Override
    public boolean execute(Entity entity, float delta) {
        boolean executed = false;

        if (crafting) {
            if (entity.inActionRange(dropX, dropY)) {
                // A consuming recipe places nothing, so only other recipes check the drop
                // location; a bad location ends the task with DENIED and nothing crafted.
                if (craftData.consumeCrafter || S.pathFinder.isValidLocation(dnaToCraft, dropX, dropY)) {
                    craft(entity, craftData, dropX, dropY, false);
                } else {
                    Log.e(getClass(), entity, "Cannot drop " + dnaToCraft.name + ": invalid location");
                    entity.react(Reaction.DENIED, entity.id);
                }
                executed = true;
            }
        } else {
            if (!crafter.active) executed = true;
            else {
                if (entity.inActionRange(crafter)) {
                    crafting = entity.canCraft(crafter, dnaToCraft, recipe, creditsAvailable, craftData);
                    if (crafting) {
                        if (pick) {
                            // The crafting point is a random offset of -1 to 1 on each axis, e.g.
                            // an actor at 10,5 crafts somewhere in 9..11, 4..6, and true makes
                            // doCraft pick the items.
                            craft(entity, craftData, entity.posX + MathUtils.random(-1, 1), entity.posY + MathUtils.random(-1, 1), true);
                            executed = true;
                        } else {
                            if (!entity.inActionRange(dropX, dropY)) {
                                entity.move(dropX, dropY, true);
                            }
                        }
                    } else {
                        // no more ingredients
                        Act act = new Act();
                        // Reports the failed check to the actor's player session as an Act of
                        // action 23 targeting the crafter.
                        act.id = entity.id;
                        act.action = 23;
                        act.targetId = crafter.id;
                        S.sessions.getByPlayerId(entity.id).messenger.send(21, act);
                        executed = true;
                    }
                } else {
                    // init already started the walk; a fresh move to the crafter's current
                    // position is issued only when its DNA speed is positive.
                    if (crafter.dna.speed > 0) {
                        entity.move(crafter.posX, crafter.posY, true);
                    }
                }
            }
        }

        return executed;
    }

    /**
     * Clears crafting and clamps amount to at least 1. Succeeds only when the crafter exists and
     * the DNA exists with a level no higher than the world's. An out-of-range crafter other than
     * the actor starts a walk toward it.
     */
    @Override
    public boolean init(Entity entity, Craft action) {
        boolean success = false;
        this.crafter = S.entity(action.crafterId);
        this.dropX = action.x;
        this.dropY = action.y;
        this.pick = action.pick;
        this.amount = action.amount;
        this.recipe = action.recipe;
        this.creditsAvailable = action.credits;

        if (amount < 1) amount = 1;

        crafting = false;

        if (crafter == null) {
            Log.notFound(getClass(), entity, action.crafterId);
        } else {
            this.dnaToCraft = DnaMap.get(action.dnaToCraftId);

            if (dnaToCraft == null) {
                Log.e(getClass(), entity, "Unable to find DNA with id: " + (int) action.dnaToCraftId);
            } else if (dnaToCraft.level > S.world.worldState.level) {
                Log.e(getClass(), entity, "Cannot craft DNA: " + (int) action.dnaToCraftId + " not enough level " + (int) dnaToCraft.level + " < " + S.world.worldState.level);
            } else {
                if (crafter.id != entity.id) {
                    if (!entity.inActionRange(crafter)) {
                        entity.move(crafter.posX, crafter.posY, true);
                    }
                }
                success = true;
            }
        }

        return success;
    }

    /**
     * Completes an order interrupted in the drop phase by crafting unpicked beside the actor,
     * using the craftData from the last successful check.
     */
    @Override
    public void stop(Entity entity) {
        if (crafting) {
            craft(entity, craftData, entity.posX + MathUtils.random(-1, 1), entity.posY + MathUtils.random(-1, 1), false);
            crafting = false;
        }
    }

    /**
     * Outcome of canCraft: whether the crafter itself is consumed, the credit cost, and the
     * entities removed for each item.
     */
    public class CraftData {
        public boolean consumeCrafter;
        public int creditToConsume;
        public HashSet<Entity> entitiesToConsume = new HashSet<Entity>();
    }
}
