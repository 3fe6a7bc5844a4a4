/*
 * Sends the entity to a requested point: init copies the Move into a reused instance, and the
 * first execute call issues the walk and ends the task at once.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Move;
import com.pridanix.server.entity.Entity;

public class MoveTask implements Task<Move> {
  private Move move;

  @Override
  public boolean init(Entity entity, Move data) {
    if (this.move == null)
      this.move = new Move();

    this.move.id = data.id;
    this.move.x = data.x;
    this.move.y = data.y;

    return true;
  }

  @Override
  public boolean execute(Entity entity, float delta) {
    entity.move(move.x, move.y);

    return true;
  }

  @Override
  public void stop(Entity entity) { }
}
