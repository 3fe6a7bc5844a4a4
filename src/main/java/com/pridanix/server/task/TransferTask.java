/*
 * Moves up to a requested number of items from one slot of a container entity into a stash
 * container, or into the acting entity when toId is negative. init validates both ends, collects
 * the items and walks toward the first one. execute waits until the entity is in range of that
 * first item, picks every collected item into slotToPut, and flags both containers to rebroadcast
 * states and inventory.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.inventory.InventorySlot;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class TransferTask implements Task<Transfer> {
  /**
   * Cleared and refilled by each init, since the instance is reused.
   */
  private final ArrayList<Entity> items = new ArrayList<>();

  private Entity target;
  private Entity firstItemToPick;
  private Entity from;
  private int slotToPut;

  @Override
  public boolean execute(Entity entity, float delta) {
    if (!firstItemToPick.active)
      return true;

    // Range is judged by the first item alone, standing in for the whole slot.
    if (entity.inActionRange(firstItemToPick)) {
      for (Entity item : items) {
        target.pick(item, slotToPut);
        item.requestForceBroadcastStates = true;
      }
      target.requestBroadcastStates = true;
      target.requestUpdateInventory = true;

      if (from != null) {
        from.requestBroadcastStates = true;
        from.requestUpdateInventory = true;

        // With a source, the reaction names the destination; otherwise it names the first item.
        entity.react(Reaction.PICK, target.id);
      } else {
        entity.react(Reaction.PICK, firstItemToPick.id);
      }

      return true;
    }

    return false;
  }

  @Override
  public boolean init(Entity entity, Transfer params) {
    // A negative fromId is rejected, because a transfer always needs a source container.
    if (params.fromId >= 0) {
      from = S.entity(params.fromId);
      if (from == null) {
        Log.notFound(getClass(), entity, params.fromId);
        return false;
      }
    } else {
      Log.e(getClass(), entity, "cannot transfer (from is "+params.fromId+") to", target);
      return false;
    }

    if (from.dna.container == null) {
      Log.e(getClass(), entity, "is not a container", from);
      return false;
    }

    if (params.toId >= 0) {
      target = S.entity(params.toId);
      if (target == null) {
        Log.notFound(getClass(), entity, params.toId);
        return false;
      }

      // An explicit destination must be a container with stash set.
      if (target.dna.container == null || !target.dna.container.stash) {
        Log.e(getClass(), entity, "cannot stash", target);
        return false;
      }
    } else {
      target = entity;
    }

    slotToPut = params.toSlot;

    // fromSlot must index an existing slot, from 0 to size - 1.
    if (params.fromSlot < 0 || params.fromSlot >= from.inventory().slots.size()) {
      Log.e(getClass(), from, "has no slot " + params.fromSlot);
      return false;
    }

    InventorySlot<Entity> slot = from.inventory().slots.get(params.fromSlot);
    int amount = params.amount;

    items.clear();
    // Takes items from the front of the slot until amount runs out. For example, amount 3 on a
    // slot of 5 takes the first 3, while amount 0 or less takes none and init fails below.
    for (Entity item : slot.items) {
      if (amount <= 0)
        break;

      --amount;

      items.add(item);
    }

    if (items.isEmpty()) {
      Log.e(getClass(), from, "has no items to transfer");
      return false;
    }

    firstItemToPick = items.get(0);

    // Only the first item is checked with canPick; the rest follow it.
    if (!target.canPick(firstItemToPick)) {
      Log.e(getClass(), target, "cannot receive to ", firstItemToPick);
      return false;
    }

    if (!entity.inActionRange(firstItemToPick))
      entity.move(firstItemToPick.posX, firstItemToPick.posY, true);

    Ge.log.v(entity + " will transfer " + items.size() + " items from " + from + " slot:" + params.fromSlot + " to " + target + " slot:" + slotToPut + " amount:" + params.amount);

    return true;
  }

  @Override
  public void stop(Entity entity) { }
}
