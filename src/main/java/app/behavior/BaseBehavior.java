/*
 * Default behavior keeping world state in step: flag bit 1 reflects a stunned entering unit or an
 * active wave task, and phase gathers entering units' stance bits until update zeroes it.
 */
package app.behavior;

import entity.Creature;
import game.world.World2;

public class BaseBehavior implements Behavior {

    @Override
    public void onEnter(World2 world, Creature unit) {
        if (unit.isStunned()) {
            world.state.flags |= 1;
        }
        world.state.phase |= unit.dna.stance;
    }

    @Override
    public void update(World2 world, float delta) {
        if (world.waveTask != null && world.waveTask.isActive()) {
            world.state.flags |= 1;
        } else {
            world.state.flags &= ~1;
        }

        world.state.phase = 0;
    }

    @Override
    public void postUpdate(World2 world, float delta) {
        // An endLevel of zero or less turns this check off.
        if (world.config.endLevel > 0 && world.state.level > world.config.endLevel) {
            world.state.phase = 1;
        }
    }
}
