/*
 * Moves an item in two steps. init builds a pick Act of action 2 from the Drop and starts an inner
 * PickTask, and execute runs it until it reports done. It then initialises the inner DropTask with
 * the original Drop and runs that until it ends. The picking flag selects the phase, and stop does
 * nothing.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Drop;
import com.pridanix.server.entity.Entity;

public class DragTask implements Task<Drop> {
    private final PickTask pickTask = new PickTask();
    private final DropTask dropTask = new DropTask();
    private boolean picking;
    private Drop data;
    private final Act pickAct = new Act();

    @Override
    public boolean execute(Entity entity, float delta) {
        boolean end = false;

        if (picking) {
            if (pickTask.execute(entity, delta)) {
                picking = false;
                dropTask.init(entity, data);
            }
        } else {
            end = dropTask.execute(entity, delta);
        }

        return end;
    }

    @Override
    public boolean init(Entity entity, Drop action) {
        this.data = action;

        picking = true;
        pickAct.id = action.id;
        pickAct.action = 2;
        pickAct.targetId = action.targetId;
        return pickTask.init(entity, pickAct);
    }

    @Override
    public void stop(Entity entity) {
    }
}
