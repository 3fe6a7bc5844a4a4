/*
 * Plain mutable holder of target-search settings with no behaviour of its own; the three RESULT
 * constants name values for resultType.
 */
package com.pridanix.server.entity;

public class TargetQuery {
    public static final byte RESULT_CLOSEST = 0;
    public static final byte RESULT_FIRST = 1;
    public static final byte RESULT_RANDOM = 2;

    public int groups;
    public int excludeGroups;
    public byte resultType;
    public boolean useRange;
    public boolean useGreaterRange;
    public boolean useTerrain;
}
