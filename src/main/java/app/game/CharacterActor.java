/*
 * Moves a d1.j_2 subclass toward a target each frame. position copies the target, field a is set
 * or pulled toward target plus velocity, sway and a fixed offset, and then e() is called. While
 * followTime, which starts at 10, stays positive it snaps exactly. Afterwards it eases, faster
 * while the shared game.Game.shakeTime is positive, which this class counts down. Two helpers
 * compare squared planar distances from position against a limit scaled by o.
 */
package app.game;

import h1.k_2;
import h1.l_2;

// Camera that follows a target position with a fixed offset and an optional shake
public class CharacterActor extends d1.j_2 {
    /**
     * The target's n coordinate feeds a.o, so offset.o shifts that axis while offset.n fixes a.n.
     * Example: target (4, 2) with zero velocity snaps a to (-2, 10, 8).
     */
    private static final l_2 offset = new l_2(-7, 10, 7);
    private float flapTimer;
    public final k_2 velocity = new k_2();
    public final k_2 sway = new k_2();
    public final k_2 position = new k_2();
    private float followTime = 10f;

    public CharacterActor() {
        super(18.181818F, game.Game.screenHeight / 55f);

        b.r(0.5f, -0.75f, -0.5f);

        h = 0.5f;

        i = (float) 1e3 * 3f;

        o = 0.55f;
    }

    public boolean isNearParticle(game.particle.Particle p) {
        final float dx, dy;

        dx = position.m - p.x;
        dy = position.n - p.y;

        // Squared distance is compared with o·225 plus the particle's squared radius. With o at
        // the constructor's 0.55 and radius 0, the limit is 123.75, about 11.1 units.
        return dx * dx + dy * dy < (o * 225f + p.radius * p.radius);
    }

    public boolean isNearActor(game.entity.Entity p) {
        final float dx, dy;

        dx = position.m - p.position.m;
        dy = position.n - p.position.n;

        return dx * dx + dy * dy < (o * 225f);
    }

    public void moveTowards(k_2 pos, float delta) {
        position.d(pos);

        // Snaps to the target while the initial follow time lasts
        if (followTime > 0) {
            followTime -= delta;

            this.a.m = pos.m + velocity.m + offset.m + 1;
            this.a.n = offset.n;
            this.a.o = pos.n + velocity.n + offset.o - 1;

            e();

            return;
        }

        float ms = game.Game.shakeTime;

        float lag;
        if (ms > 0) {
            // The shared game.Game.shakeTime is counted down here, so each call while it is
            // positive shortens the shake for every reader.
            game.Game.shakeTime = ms - delta;
            flapTimer -= delta;

            if (flapTimer <= 0) {
                if (sway.m == 0) {
                    // A sway whose m is 0 gets ±20 scaled by min(ms, 1) on each axis; later ticks
                    // use h1.f_2.j(-20, 20) with the same scale. New values are chosen once per
                    // 0.03 of accumulated delta.
                    sway.m = 20 * Math.min(ms, 1f) * (h1.f_2.m() ? -1 : 1);
                    sway.n = 20 * Math.min(ms, 1f) * (h1.f_2.m() ? -1 : 1);
                } else {
                    sway.m = h1.f_2.j(-20, 20) *
                            Math.min(ms, 1f);
                    sway.n = h1.f_2.j(-20, 20) *
                            Math.min(ms, 1f);
                }
                flapTimer = 0.03f;
            }
            lag = 50;
        } else {
            sway.v(0, 0);
            lag = 4;
        }

        float x = pos.m + velocity.m + sway.m + offset.m + 1;
        float y = pos.n + velocity.n + sway.n + offset.o - 1;
        // Each call closes lag·delta of the gap. For example, lag 4 at delta 0.016 moves 6.4% of
        // the way, and lag 50 moves 80%.
        this.a.m += (x - this.a.m) * lag * delta;
        this.a.n = offset.n;
        this.a.o += (y - this.a.o) * lag * delta;

        e();
    }
}
