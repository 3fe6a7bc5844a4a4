/*
 * Walks the entity to a target and turns it by 90 once within action range, then ends. While out
 * of range, a moving target is chased each tick, and a still one relies on the walk started in
 * init.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class RotateTask implements Task<Act> {
  private Entity target;

  @Override
  public boolean execute(Entity entity, float delta) {
    if (!target.active)
      return true;

    if (entity.inActionRange(target)) {
      target.rotate(90);

      // Recorded after rotate, so it holds the target's resulting rotation.
      entity.lastAppliedRotation = target.positionState.rotation;

      entity.react(Reaction.ROTATE, target.id);

      return true;
    } else if (target.dna.speed > 0) {
      entity.move(target.posX, target.posY, true);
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

    if (!entity.inActionRange(target))
      entity.move(target.posX, target.posY, true);

    return true;
  }

  @Override
  public void stop(Entity entity) { }
}
