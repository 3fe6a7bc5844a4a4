/*
 * Decides whether an entity's character passes a deny-then-allow filter. secondaryCount bits or a
 * denied species reject first. Then primaryCount bits or an allowed species accept, and anything
 * else is rejected. Both counts are handed to GroupFlags.hasAny together with the character's
 * tick. hasEntries reports whether any rule field is non-empty.
 */
package app.model2;

import game.entity.Entity;
import game.flags.GroupFlags;

public class IdFilter {
    public int primaryCount;
    public int secondaryCount;
    public short[] allowIds = {};
    public short[] denyIds = {};

    public IdFilter() {}

    public boolean hasEntries() {
        return this.primaryCount > 0 || this.secondaryCount > 0 || this.allowIds.length > 0 || this.denyIds.length > 0;
    }

    public boolean accepts(Entity e) {
        Character ch = e.ownerInfo.character;

        // Deny checks run before allow checks, so a species listed in both denyIds and allowIds is
        // rejected.
        if (GroupFlags.hasAny(this.secondaryCount, ch.tick)) return false;

        for (short denyId : this.denyIds) {
            if (denyId == ch.species) return false;
        }

        if (GroupFlags.hasAny(this.primaryCount, ch.tick)) return true;

        for (short allowId : this.allowIds) {
            if (allowId == ch.species) return true;
        }
        return false;
    }

    /**
     * Leaves both id arrays at their empty defaults, so only the group counts act.
     */
    public IdFilter(int primaryCount, int secondaryCount) {
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
    }
}
