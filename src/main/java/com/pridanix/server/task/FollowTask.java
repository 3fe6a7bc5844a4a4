/*
 * Keeps the entity near a target by walking to a fixed random offset around it whenever it is
 * farther than a range set in init. The task ends when the target is inactive or has no health, or
 * when it is within range and has zero speed.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

public class FollowTask implements Task<Act> {
    private Entity target;
    private int rx;
    private int ry;
    private int range2;

    @Override
    public boolean execute(Entity entity, float delta) {
        boolean executed = false;

        // While already walking, each tick has an even chance of skipping the check.
        if (!entity.walking || !MathUtils.randomBoolean()) {
            float vx = target.posX - entity.posX;
            float vy = target.posY - entity.posY;
            float ll = vx * vx + vy * vy;
            ll = Math.round(ll);

            if (ll > range2) {
                entity.move(target.posX + rx, target.posY + ry);
            } else if (target.dna.speed == 0) {
                return true;
            }

            if (!target.active || target.lifeState.health <= 0) {
                executed = true;
            }
        }

        return executed;
    }

    @Override
    public boolean init(Entity entity, Act action) {
        target = S.entity(action.targetId);
        boolean success = true;

        if (target == null) {
            success = false;
            Log.notFound(getClass(), entity, action.id);
        } else {
            // Half the entity's DNA range clamped to 2..6, compared squared; e.g. range 9 gives 4
            // and range2 16. Zero offsets become 1 so the goal never sits on the target itself.
            int followRange = entity.dna.range / 2;
            if (followRange < 2) followRange = 2;
            else if (followRange > 6) followRange = 6;
            range2 = followRange * followRange;

            rx = MathUtils.random(-followRange, followRange);
            if (rx == 0) rx = 1;
            ry = MathUtils.random(-followRange, followRange);
            if (ry == 0) ry = 1;

            Ge.log.v(entity + " started following " + target);
        }

        return success;
    }

    @Override
    public void stop(Entity entity) {
    }
}
