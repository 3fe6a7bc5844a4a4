/*
 * Options for findTarget: mode picks the candidate set and radius, range is read only in CUSTOM
 * mode.
 */
package entity;

import app.model2.IdFilter;

public class SearchQuery {

    public RangeMode mode;
    /**
     * 0 selects closest, 1 first match, 2 randomized closer match.
     */
    public byte sort;
    public boolean checkGroup;
    public float range;

    public interface Predicate {
        boolean test(Creature creature);
    }

    public Predicate predicate;

    public IdFilter filter;

    public enum RangeMode {
        ALL, GREATER, VIEW_RANGE, ACTION_RANGE, CUSTOM
    }
}
