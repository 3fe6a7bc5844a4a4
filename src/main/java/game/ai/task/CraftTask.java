/*
 * Crafts items from a recipe at a point or into the crafter's inventory. start validates the
 * request, resolves target and recipe, gathers ingredients into a reused holder, then either picks
 * up the target or walks to the point. When the path wait ends, update crafts once for a morph
 * recipe or up to count times otherwise, regathering before each attempt, and may equip the last
 * result. craft either morphs the target in place or spawns a new entity and consumes ingredients.
 */
package game.ai.task;

import java.util.ArrayList;
import java.util.List;

import app.model2.Character;
import entity.Creature;
import registry.DefinitionRegistry;
import engine.Engine;
import messages.CraftCommand;
import failures.TaskFailures;
import logging.AppLog;

public class CraftTask implements Task<CraftCommand> {
    private Character recipe;
    private Creature target;
    private boolean pick;
    private int count;
    private int y;
    private int radius;
    /**
     * collectIngredients refills this holder on every attempt, so each craft sees the latest
     * collection rather than the one made in start.
     */
    private final Ingredients reusable = new Ingredients();
    private byte slot;
    private int x;

    /**
     * Filled by collectIngredients: morphs selects in-place transformation of the target, consumed
     * lists the items to deactivate, and fallback is an item drained by one use when consumed is
     * empty.
     */
    public static class Ingredients {
        public boolean consumes;
        public List<Creature> consumed = new ArrayList();
        public Creature fallback;
        public boolean morphs;
    }

    private Creature craft(Creature crafter, Ingredients ingredients, int x, int y, boolean pick) {
        Creature created;
        if (ingredients.morphs) {
            this.target.morphInto(this.recipe);
            created = this.target;
            AppLog.logger.info("Crafted: " + this.recipe.name + " (morphed)");
            for (Creature consume : ingredients.consumed) {
                AppLog.logger.info(crafter + " crafting " + this.recipe + " consumed " + consume);
                consume.deactivate();
            }
        } else {
            created = Engine.world.createEntity(this.recipe, (float) x, (float) y);
            // With nothing listed to consume, the fallback is equipped into slot -4 if not already
            // held, then drained by one; without a fallback only a warning is logged.
            if (ingredients.consumed.isEmpty()) {
                if (ingredients.fallback == null) {
                    AppLog.logger.warn(crafter + " crafting " + this.recipe + " has no items to consume");
                } else {
                    if (!ingredients.fallback.link.isHeld()) {
                        crafter.equipItem2(ingredients.fallback, (byte) -4);
                    }
                    crafter.drainEquipped(1, ingredients.fallback);
                }
            }
            for (Creature consume2 : ingredients.consumed) {
                AppLog.logger.info(crafter + " crafting " + this.recipe + " consumed " + consume2);
                consume2.deactivate();
                crafter.inventory.remove(consume2);
            }
            if (pick) {
                if (crafter.pickUpInto(created, this.slot)) {
                    AppLog.logger.info(crafter + " crafted and picked: " + this.recipe.name + " with id: " + created.species);
                    // Keeping the slot the new item landed in lets later iterations of the count
                    // loop pick into the same slot.
                    this.slot = created.link.slot;
                } else {
                    crafter.dropItemAt(created, (float) x, (float) y);
                    AppLog.logger.info(crafter + " crafted but cannot pick: " + this.recipe.name + " with id: " + created.species);
                }
            } else {
                created.position.rotation = crafter.weight;
                AppLog.logger.info(crafter + " crafted: " + created + " @ " + x + ":" + y);
            }
        }
        // Only a newly spawned item sends code 18 to the target; a morph returns the target
        // itself, so no event is sent.
        if (created != this.target) {
            this.target.sendEvent((byte) 18, created.species, true);
        }
        created.sendEventNoTarget((byte) 1, true);
        created.movement.creatorId = crafter.species;
        crafter.sendObjectiveEvent((byte) 1, created.dna.species);
        return created;
    }

    @Override
    public boolean start(Creature creature, CraftCommand message) {
        if (creature.timers.isViewing()) {
            creature.sendEventNoTarget((byte) 38, false);
            return false;
        }
        this.target = Engine.getCreature(message.targetId);
        this.x = message.x;
        this.y = message.y;
        this.pick = message.pick;
        this.count = message.count;
        this.radius = message.radius;
        // A zero or negative count is raised to one so at least one attempt runs.
        if (this.count < 1) {
            this.count = 1;
        }
        if (this.target == null) {
            TaskFailures.missingEntity(getClass(), creature, message.targetId);
            return false;
        }
        this.recipe = DefinitionRegistry.getCharacter(message.recipeId);
        // Ingredients are consumed only when the recipe's lastTick is positive and bit 0 of flags
        // is set; fallback is reset before collection.
        this.reusable.consumes = this.recipe.lastTick > 0 && (message.flags & 1) == 1;
        this.reusable.fallback = null;
        if (!creature.collectIngredients(this.target, this.recipe, this.radius, this.reusable)) {
            return false;
        }
        // The location is checked only when the result will be a new entity left in the world;
        // morphs and picks skip it.
        if (!this.reusable.morphs && !this.pick && !Engine.world.tileGrid.isValidLocation(this.recipe, this.x, this.y)) {
            TaskFailures.reject(getClass(), creature, "Cannot drop " + this.recipe.name + ": invalid location pick=" + this.pick + " consumeCrafter=" + this.reusable.morphs);
            return false;
        } else if (this.target.species == creature.species) {
            return creature.requestPickUp(this.target);
        } else {
            return creature.moveTo(this.x, this.y);
        }
    }

    @Override
    public boolean update(Creature creature, float dt) {
        if (!creature.isWaitingOnPath()) {
            return true;
        }
        if (!creature.isMoving()) {
            return false;
        }
        this.slot = creature.inventory.findSlot(this.recipe);
        AppLog.logger.info(creature + " is crafting " + this.count + " items | slot=" + this.slot);
        Creature result;
        if (this.reusable.morphs) {
            result = craft(creature, this.reusable, this.x, this.y, this.pick);
        } else {
            result = null;
            // Each iteration crafts only if regathering succeeds, so result holds the last
            // successful item; with count 3 and a failed third gathering, result is the second
            // item.
            for (int i = 0; i < this.count; i++) {
                if (creature.collectIngredients(this.target, this.recipe, this.radius, this.reusable)) {
                    result = craft(creature, this.reusable, this.x, this.y, this.pick);
                }
            }
        }
        if (result == null) {
            AppLog.logger.warn(creature + " was unable to craft " + this.count + " items");
        } else {
            // A negative recipe extra is used as the equip slot, and the result is equipped there
            // only if the crafter can take it.
            if (this.recipe.extra < 0 && creature.canEquipInto(result, this.recipe.extra)) {
                creature.equipItem2(result, (byte) this.recipe.extra);
                creature.sendEvent((byte) 8, creature.species, true);
            }
        }
        return true;
    }

    @Override
    public void cancel(Creature creature) {
    }
}
