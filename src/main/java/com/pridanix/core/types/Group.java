/*
 * Defines group flags for classifying entities and parses a space-separated group list into an
 * OR-ed int mask. Unlike Action.match, match here succeeds when the two masks share any bit, so it
 * tests membership in at least one group. Parsing ignores case and skips unknown words, but
 * rejects input in which no word is recognised.
 */
package com.pridanix.core.types;

public class Group {
    public static final int NONE = 0;
    public static final int PLAYER = 0b000000000000001;
    public static final int MEAT = 0b000000000000010;
    public static final int VEGETABLE = 0b000000000000100;
    public static final int WOOD = 0b000000000001000;
    public static final int ROCK = 0b000000000010000;
    public static final int WATER = 0b000000000100000;
    public static final int CARNIVORE = 0b000000001000000;
    public static final int HERBIVORE = 0b000000010000000;
    public static final int FIRE = 0b000000100000000;
    public static final int METAL = 0b000001000000000;
    public static final int LEADER = 0b000010000000000;
    public static final int HOME = 0b000100000000000;
    public static final int STRUCTURE = 0b001000000000000;
    public static final int ENEMY = 0b010000000000000;

    /**
     * Example: a = MEAT|WOOD (10) and b = WOOD|ROCK (24) share bit 8, so the result is true;
     * against NONE it is always false.
     */
    public static boolean match(int a, int b) {
        return (a & b) > 0;
    }

    public static int parseGroup(String groups) {
        String[] groupsArray = groups.split(" ");
        int value = 0;

        for (int j = 0; j < groupsArray.length; j++) {
            String group = groupsArray[j];
            if (group.equalsIgnoreCase("player")) {
                value |= 0b000000000000001;
            } else if (group.equalsIgnoreCase("meat")) {
                value |= 0b000000000000010;
            } else if (group.equalsIgnoreCase("vegetable")) {
                value |= 0b000000000000100;
            } else if (group.equalsIgnoreCase("wood")) {
                value |= 0b000000000001000;
            } else if (group.equalsIgnoreCase("rock")) {
                value |= 0b000000000010000;
            } else if (group.equalsIgnoreCase("water")) {
                value |= 0b000000000100000;
            } else if (group.equalsIgnoreCase("carnivore")) {
                value |= 0b000000001000000;
            } else if (group.equalsIgnoreCase("herbivore")) {
                value |= 0b000000010000000;
            } else if (group.equalsIgnoreCase("fire")) {
                value |= 0b000000100000000;
            } else if (group.equalsIgnoreCase("metal")) {
                value |= 0b000001000000000;
            } else if (group.equalsIgnoreCase("leader")) {
                value |= 0b000010000000000;
            } else if (group.equalsIgnoreCase("home")) {
                value |= 0b000100000000000;
            } else if (group.equalsIgnoreCase("structure")) {
                value |= 0b001000000000000;
            } else if (group.equalsIgnoreCase("enemy")) {
                value |= 0b010000000000000;
            }
        }

        // Throws only when tokens exist but none was recognised: "" splits to one empty token and
        // throws, while a string of only spaces splits to no tokens and returns NONE. One known
        // word is enough, so "wood xyz" returns WOOD.
        if (groupsArray.length > 0 && value == 0) {
            throw new IllegalStateException(groups + " is not a valid group.");
        }

        return value;
    }

}
