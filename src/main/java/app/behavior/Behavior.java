/*
 * Behavior hooks: one receives an entering unit, two receive a time delta.
 */
package app.behavior;

import entity.Creature;
import game.world.World2;

public interface Behavior {

    void onEnter(World2 world, Creature unit);

    void update(World2 world, float delta);

    void postUpdate(World2 world, float delta);
}
