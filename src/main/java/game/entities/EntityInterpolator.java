/*
 * Smooths networked positions for one entity. applyNetState accepts only states whose timestamp is
 * newer than the last one. If position2.k against the reported point is above 2, it snaps the
 * entity. Otherwise it fits a three-point spline from the current position through the reported
 * one. advance moves progress from 0 to 1 and places the entity on that spline. advance does
 * nothing until a state with a positive timestamp has been accepted.
 */
package game.entities;

import h1.b_2;
import h1.k_2;

import log.AppLog;

import app.state.PositionState;

public class EntityInterpolator {

    /**
     * Reused control points: current position, reported position, and reported position plus one
     * velocity step.
     */
    private final k_2[] points = {
        new k_2(), new k_2(), new k_2()
    };
    private final b_2<k_2> spline = new b_2<>();
    private float progress;
    private float speed;
    private float rotation;
    private int lastTimestamp;

    public void advance(GameEntity entity, float frameSpeed) {
        if (lastTimestamp == 0) return;
        if (progress >= 1.0f) return;

        // Example: frameSpeed 0.5 and speed 0.5 add 0.25 per call, so the entity reaches the
        // spline's end in four calls; the clamp stops it at exactly 1.
        progress += (frameSpeed * speed);
        if (progress > 1.0f) progress = 1.0f;
        entity.rotation = rotation;

        float prevX = entity.position2.m;
        float prevY = entity.position2.n;

        spline.f(entity.position2, progress);
        // Velocity becomes the displacement since the last call, not a per-time rate.
        entity.velocity.v(
                entity.position2.m - prevX, entity.position2.n - prevY);
        entity.setPosition(entity.position2.m, entity.position2.n);
    }

    public void applyNetState(GameEntity e, PositionState state) {
        // A stale or repeated timestamp changes nothing, including rotation and speed.
        if (state.timestamp <= lastTimestamp) {
            AppLog.logger.warn(
                    e
                            + " state.timestamp="
                            + state.timestamp
                            + " <= timestamp="
                            + lastTimestamp);
            return;
        }
        lastTimestamp = state.timestamp;

        if (e.position2.k(state.x, state.y) > 2) {
            e.velocity.v(state.velX, state.velY);
            // The snap lands half a velocity step ahead, e.g. x 10 and velX 4 place it at 12;
            // progress 1 then makes advance a no-op.
            e.setPosition(
                    state.x + state.velX * 0.5f, state.y + state.velY * 0.5f);
            progress = 1.0f;
        } else {
            points[0].v(e.position2.m, e.position2.n);
            points[1].v(state.x, state.y);
            points[2].v(state.x + state.velX, state.y + state.velY);

            spline.d(points);
            progress = 0.0f;
        }

        rotation = state.rotation;
        speed = state.speed;
    }
}
