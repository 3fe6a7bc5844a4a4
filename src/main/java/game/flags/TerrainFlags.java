/*
 * Terrain kinds as one bit each. parseTerrain accepts a single whole name and returns its bit or
 * 0, while parseTerrainMask ORs the bits of all recognised space-separated names.
 */
package game.flags;

public class TerrainFlags {
	
	public static final int WATER = 1 << 0;
	public static final int LAND = 1 << 1;
	public static final int SAND = 1 << 2;
	public static final int SEA = 1 << 3;
	public static final int GROUND = 1 << 4;
	public static final int FIELD = 1 << 5;

	public static boolean hasAny(int bitmask, int state) {
		return (bitmask & state) > 0;
	}

	/**
	 * There is no splitting here: "water land" matches nothing and returns 0; null also returns 0
	 * because the literal is the receiver.
	 */
	public static int parseTerrain(String str) {
		if ("water".equalsIgnoreCase(str))
			return WATER;
		if ("land".equalsIgnoreCase(str))
			return LAND;
		if ("sand".equalsIgnoreCase(str))
			return SAND;
		if ("sea".equalsIgnoreCase(str))
			return SEA;
		if ("ground".equalsIgnoreCase(str))
			return GROUND;
		if ("field".equalsIgnoreCase(str))
			return FIELD;
		return 0;
	}

	/**
	 * Unknown words are skipped: "sand sea rock" gives 4 | 8 = 12.
	 */
	public static int parseTerrainMask(String str) {
		int terrain = 0;
		String[] terrainList = str.split(" ");
		for (int i = 0; i < terrainList.length; i++) {
			String order = terrainList[i];
			if (order.equalsIgnoreCase("water"))
				terrain |= WATER;
			else if (order.equalsIgnoreCase("land"))
				terrain |= LAND;
			else if (order.equalsIgnoreCase("sand"))
				terrain |= SAND;
			else if (order.equalsIgnoreCase("sea"))
				terrain |= SEA;
			else if (order.equalsIgnoreCase("ground"))
				terrain |= GROUND;
			else if (order.equalsIgnoreCase("field"))
				terrain |= FIELD;
		}
		return terrain;
	}
}
