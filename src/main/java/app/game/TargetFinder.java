/*
 * Finds the closest acceptable world entity to a point and stores that point in origin for later
 * isWithin checks. reset calls origin.x(), empties targets and sets cursor to 0.
 */
package app.game;

import h1.k_2;

import java.util.ArrayList;

public class TargetFinder {
    private final ArrayList<Object> targets = new ArrayList<Object>();
    private final ArrayList<Object> rejected = new ArrayList<Object>();
    private int cursor = -1;
    private final k_2 origin = new k_2();

    // Decides whether an entity may be picked as a target
    public interface TargetFilter {
        boolean accept(game.entity.Entity entity);
    }

    public game.entity.Entity findNearest(float x, float y, float range, TargetFilter filter) {
        origin.v(x, y);

        game.entity.Entity result = null;
        float last = Float.MAX_VALUE;
        for (game.entity.Entity f : game.Game.world.entities.all()) {
            if (f.id == game.Game.playerId) continue;
            // Skips the player, inactive or bodyless entities, anything with a holderId of 0 or
            // more, and entities isTargetable rejects; a null filter accepts the rest.
            if (f.active && f.body != null && f.carry.holderId < 0 && f.isTargetable()) {
                if (filter == null || filter.accept(f)) {
                    float d = f.position.i(x, y);
                    // Keeps the smallest position.i(x, y) within range. Because of <=, a later
                    // entity at equal distance replaces an earlier one. null is returned when none
                    // qualifies.
                    if (d <= range && d <= last) {
                        result = f;
                        last = d;
                    }
                }
            }
        }
        return result;
    }

    public boolean isWithin(float x, float y) {
        // Compares against the origin from the last findNearest, with a fixed limit of 1.
        return origin.i(x, y) <= 1;
    }

    public void reset() {
        origin.x();
        cursor = 0;
        targets.clear();
    }
}
