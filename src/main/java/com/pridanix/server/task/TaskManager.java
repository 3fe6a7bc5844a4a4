/*
 * Runs at most one task per actor entity. Each request method lazily creates one instance of its
 * task type and reuses it for later requests, so fields left in a task carry over unless its init
 * resets them. start runs init and makes the task current. update executes the current task once
 * per tick and clears it when execute returns true, and stop calls the task's stop hook before
 * clearing it.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.entity.Entity;

public class TaskManager {
  private DragTask dragTask;
  private DropTask dropTask;
  private final Entity actor;
  private Task<?> task;

  private FollowTask followTask;
  private MoveTask moveTask;
  private EvadeTask evadeTask;
  private PickTask pickTask;
  private ModifyTask modifyTask;
  private CraftTask craftTask;
  private RotateTask rotateTask;
  private RecipesTask recipesTask;
  private ViewTask viewTask;
  private TransferTask transferTask;
  private SwitchTask switchTask;
  private EquipTask equipTask;
  private ExtractTask extractTask;

  public TaskManager(Entity actor) {
    this.actor = actor;
  }

  /**
   * init runs before anything is stopped, so a rejected request leaves the running task in place.
   * The exception is when the running task is this same instance: the failed init has already
   * overwritten its state, so it is dropped. Every rejection sends DENIED to the actor itself.
   */
  private <T> void start(Task<T> task, T request) {
    if (task.init(actor, request)) {
      actor.stopTasks();
      this.task = task;
    } else {
      if (this.task == task)
        this.task = null;
      actor.react(Reaction.DENIED, actor.id);
    }
  }

  public void craft(Craft params) {
    if (craftTask == null)
      craftTask = new CraftTask();

    start(craftTask, params);
  }

  public Task<?> currentTask() {
    return task;
  }

  public void drag(Drop params) {
    if (dragTask == null)
      dragTask = new DragTask();

    start(dragTask, params);
  }

  public void drop(Drop params) {
    if (dropTask == null)
      dropTask = new DropTask();

    start(dropTask, params);
  }

  public void equip(Equip params) {
    if (equipTask == null)
      equipTask = new EquipTask();

    start(equipTask, params);
  }

  public void evade(Act params) {
    if (evadeTask == null)
      evadeTask = new EvadeTask();

    start(evadeTask, params);
  }

  public void extract(Drop params) {
    if (extractTask == null)
      extractTask = new ExtractTask();

    start(extractTask, params);
  }

  public void follow(Act params) {
    if (followTask == null)
      followTask = new FollowTask();

    start(followTask, params);
  }

  public void modify(Modify params) {
    if (modifyTask == null)
      modifyTask = new ModifyTask();

    start(modifyTask, params);
  }

  public void move(Move params) {
    if (moveTask == null)
      moveTask = new MoveTask();

    start(moveTask, params);
  }

  public void pick(Act params) {
    if (pickTask == null)
      pickTask = new PickTask();

    start(pickTask, params);
  }

  public void recipes(Recipes params) {
    if (recipesTask == null)
      recipesTask = new RecipesTask();

    start(recipesTask, params);
  }

  public void rotate(Act params) {
    if (rotateTask == null)
      rotateTask = new RotateTask();

    start(rotateTask, params);
  }

  public void stop() {
    if (task != null)
      task.stop(actor);
    task = null;
  }

  public void switchDna(Act params) {
    if (switchTask == null)
      switchTask = new SwitchTask();

    start(switchTask, params);
  }

  public void transfer(Transfer params) {
    if (transferTask == null)
      transferTask = new TransferTask();

    start(transferTask, params);
  }

  public void update(float delta) {
    // A task finishes by returning true from execute; stop is not called on that path.
    if (task != null && task.execute(actor, delta))
      task = null;
  }

  public void view(Act params) {
    if (viewTask == null)
      viewTask = new ViewTask();

    start(viewTask, params);
  }
}
