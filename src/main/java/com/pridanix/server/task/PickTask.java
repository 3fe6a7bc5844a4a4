/*
 * Walks the entity to an item and picks it up once within action range. init checks that the item
 * can be picked and starts the walk. Each execute tick ends the task if the item is gone, picks it
 * when close, or follows it if it moves.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class PickTask implements Task<Act> {
  private Entity target;
  private int targetX, targetY;

  @Override
  public boolean execute(Entity entity, float delta) {
    if (!target.active)
      return true;

    // The target itself is checked only once the entity reaches the last remembered point; a
    // moving target then updates that point and the walk is re-issued.
    if (entity.inActionRange(targetX, targetY)) {
      if (entity.inActionRange(target)) {
        // Read before pick, because it decides between the STRIP and PICK reactions.
        boolean wasEquipped = target.pickState.equipped != 0;
        entity.pick(target);
        entity.react(wasEquipped ? Reaction.STRIP : Reaction.PICK, target.id);
        return true;
      }

      if (target.dna.speed > 0) {
        targetX = target.posX;
        targetY = target.posY;

        entity.move(targetX, targetY, true);
      }
    }

    return false;
  }

  @Override
  public boolean init(Entity entity, Act act) {
    target = S.entity(act.targetId);
    if (target == null) {
      Log.notFound(getClass(), entity, act.id);
      return false;
    }
    if (!entity.canPick(target)) {
      Log.e(getClass(), entity, "cannot pick", target);
      return false;
    }

    // An item inside a container takes its owner's position, so the walk goes to the container.
    if (target.pickState.isInsideContainer()) {
      target.posX = target.owner.posX;
      target.posY = target.owner.posY;
    }

    targetX = target.posX;
    targetY = target.posY;

    if (!entity.inActionRange(target))
      entity.move(targetX, targetY, true);

    return true;
  }

  @Override
  public void stop(Entity entity) { }
}
