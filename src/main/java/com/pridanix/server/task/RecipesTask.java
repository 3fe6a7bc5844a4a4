/*
 * Walks the entity to a crafter entity and, once within action range, sends it that crafter's
 * recipes, following the crafter if it moves. The remembered point is refreshed only after the
 * entity reaches it.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Recipes;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class RecipesTask implements Task<Recipes> {
  private Entity crafter;
  private int targetX, targetY;

  @Override
  public boolean execute(Entity entity, float delta) {
    if (!crafter.active)
      return true;

    if (entity.inActionRange(targetX, targetY)) {
      if (entity.inActionRange(crafter)) {
        entity.sendRecipes(crafter.id);
        return true;
      }

      if (crafter.dna.speed > 0) {
        targetX = crafter.posX;
        targetY = crafter.posY;
        entity.move(targetX, targetY, true);
      }
    }

    return false;
  }

  @Override
  public boolean init(Entity entity, Recipes params) {
    crafter = S.entity(params.crafterId);
    if (crafter == null) {
      Log.notFound(getClass(), entity, params.crafterId);
      return false;
    }

    targetX = crafter.posX;
    targetY = crafter.posY;

    // An entity asking for its own recipes never starts a walk.
    if (crafter.id != entity.id && !entity.inActionRange(crafter))
      entity.move(targetX, targetY, true);

    return true;
  }

  @Override
  public void stop(Entity entity) {
  }
}
