/*
 * Defines entity group categories as one bit each, from bit 0 to bit 24, and parses
 * space-separated group names into a combined mask. hasAny reports whether two masks share any
 * bit. parseGroup ignores unknown words as long as at least one word matches, but throws when
 * words were given and none matched.
 */
package game.flags;

public class GroupFlags {
	
	/**
	 * Each group uses its own bit, so groups combine with | and are tested with &; the highest
	 * used is bit 24, below the int sign bit.
	 */
	public static final int PLAYER = 1 << 0;
	public static final int MEAT = 1 << 1;
	public static final int VEGETABLE = 1 << 2;
	public static final int WOOD = 1 << 3;
	public static final int ROCK = 1 << 4;
	public static final int WATER = 1 << 5;
	public static final int CARNIVORE = 1 << 6;
	public static final int HERBIVORE = 1 << 7;
	public static final int FLESH = 1 << 8;
	public static final int METAL = 1 << 9;
	public static final int LEADER = 1 << 10;
	public static final int HOME = 1 << 11;
	public static final int STRUCTURE = 1 << 12;
	public static final int ENEMY = 1 << 13;
	public static final int FISH = 1 << 14;
	public static final int FOOD = 1 << 15;
	public static final int POWER = 1 << 16;
	public static final int PORTAL = 1 << 17;
	public static final int TARGET = 1 << 18;
	public static final int VEGETATION = 1 << 19;
	public static final int TRAP = 1 << 20;
	public static final int WAVE = 1 << 21;
	public static final int TEAM = 1 << 22;
	public static final int SPAWN = 1 << 23;
	public static final int BIRD = 1 << 24;

	/**
	 * Any shared bit counts: hasAny(WOOD | ROCK, ROCK) is true. The > 0 test holds here because no
	 * constant uses the sign bit.
	 */
	public static boolean hasAny(int bitmask, int state) {
		return (bitmask & state) > 0;
	}

	/**
	 * Word matching ignores case and skips unknown words: "wood Rock stone" gives WOOD | ROCK =
	 * 24.
	 */
	public static int parseGroup(String str) {
		int groups = 0;
		String[] groupList = str.split(" ");
		for (String order : groupList) {
			if (order.equalsIgnoreCase("PLAYER")) {
				groups |= PLAYER;
			} else if (order.equalsIgnoreCase("MEAT")) {
				groups |= MEAT;
			} else if (order.equalsIgnoreCase("VEGETABLE")) {
				groups |= VEGETABLE;
			} else if (order.equalsIgnoreCase("WOOD")) {
				groups |= WOOD;
			} else if (order.equalsIgnoreCase("ROCK")) {
				groups |= ROCK;
			} else if (order.equalsIgnoreCase("FISH")) {
				groups |= FISH;
			} else if (order.equalsIgnoreCase("WATER")) {
				groups |= WATER;
			} else if (order.equalsIgnoreCase("CARNIVORE")) {
				groups |= CARNIVORE;
			} else if (order.equalsIgnoreCase("HERBIVORE")) {
				groups |= HERBIVORE;
			} else if (order.equalsIgnoreCase("FLESH")) {
				groups |= FLESH;
			} else if (order.equalsIgnoreCase("METAL")) {
				groups |= METAL;
			} else if (order.equalsIgnoreCase("LEADER")) {
				groups |= LEADER;
			} else if (order.equalsIgnoreCase("HOME")) {
				groups |= HOME;
			} else if (order.equalsIgnoreCase("STRUCTURE")) {
				groups |= STRUCTURE;
			} else if (order.equalsIgnoreCase("ENEMY")) {
				groups |= ENEMY;
			} else if (order.equalsIgnoreCase("FOOD")) {
				groups |= FOOD;
			} else if (order.equalsIgnoreCase("POWER")) {
				groups |= POWER;
			} else if (order.equalsIgnoreCase("PORTAL")) {
				groups |= PORTAL;
			} else if (order.equalsIgnoreCase("TARGET")) {
				groups |= TARGET;
			} else if (order.equalsIgnoreCase("VEGETATION")) {
				groups |= VEGETATION;
			} else if (order.equalsIgnoreCase("TRAP")) {
				groups |= TRAP;
			} else if (order.equalsIgnoreCase("WAVE")) {
				groups |= WAVE;
			} else if (order.equalsIgnoreCase("TEAM")) {
				groups |= TEAM;
			} else if (order.equalsIgnoreCase("SPAWN")) {
				groups |= SPAWN;
			} else if (order.equalsIgnoreCase("BIRD")) {
				groups |= BIRD;
			}
		}
		// Rejects input where nothing matched, e.g. "stone" or "" (split returns one empty word).
		// A string of only spaces splits to zero words and returns 0 without an exception.
		if (groupList.length > 0 && groups == 0) {
			throw new IllegalStateException(str + " is not a valid group.");
		}
		return groups;
	}

}
