/*
 * Behavior that does nothing on unit entry or post-update and only zeroes the world phase in each
 * update.
 */
package app.behavior;

import entity.Creature;
import game.world.World2;

public class IdleBehavior implements Behavior {

    @Override
    public void onEnter(World2 world, Creature unit) {

    }

    @Override
    public void update(World2 world, float delta) {
        world.state.phase = 0;
    }

    @Override
    public void postUpdate(World2 world, float delta) {

    }
}
