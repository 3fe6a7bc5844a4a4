/*
 * Steps the entity away from a target once, inside init; execute always reports done, so the task
 * ends on its first tick. Success needs an existing target, a nonzero distance and a suitable tile
 * inside the world border.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

public class EvadeTask implements Task<Act> {
    private Entity target;

    @Override
    public boolean execute(Entity entity, float delta) {
        return true;
    }

    @Override
    public boolean init(Entity entity, Act action) {
        boolean executed = false;
        target = S.entity(action.targetId);

        if (target == null) {
            Log.notFound(getClass(), entity, action.id);
        } else {
            float vx = entity.posX - target.posX;
            float vy = entity.posY - target.posY;
            // ll is the rounded squared distance, so the step shrinks as the target gets farther.
            // Example: an offset of 3,4 gives ll 25, and an x factor of 6 moves 0.72 in x.
            float ll = vx * vx + vy * vy;
            ll = Math.round(ll);

            if (ll > 0) {
                // Tries up to four candidates with shrinking random factors. The first one inside
                // the border whose terrain surface is zero or below, or shares a bit with the
                // entity's mobility mask, is taken.
                for (int r = 4; r > 0; r--) {
                    int tx = (int) (entity.posX + (MathUtils.random(r + 1, r + 3) * vx / ll));
                    int ty = (int) (entity.posY + (MathUtils.random(2, r + 3) * vy / ll));

                    try {
                        if (tx > 0 && tx < S.world.size - 1 && ty > 0 && ty < S.world.size - 1) {
                            Dna terrain = S.world.terrainAt(tx, ty);
                            if (terrain.surface <= 0 || (entity.dna.mobility & terrain.surface) != 0) {
                                entity.move(tx, ty);
                                executed = true;
                                break;
                            }
                        }
                    } catch (Throwable error) {
                        Ge.log.e("Unable to evade, terrain DNA issue", error);
                        return executed;
                    }
                }
            }
        }

        return executed;
    }

    @Override
    public void stop(Entity entity) {
    }

    @Override
    public String toString() {
        return "EvadeTask (" + target + ")";
    }
}
