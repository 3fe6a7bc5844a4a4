package com.pridanix.api.dna;

/**
 * Intelligence data.
 */
public class Intelligence {

	public static final byte TARGETING_CLOSEST = 0;
	public static final byte TARGETING_SMART = 1;

	public static final byte PATH_CLOSEST = 0;
	public static final byte PATH_BEST = 1;

	/**
	 * Matching is case-insensitive. Any other string, including null, falls back to PATH_CLOSEST.
	 */
	public static byte parsePathType(String attribute) {
		byte pathType = PATH_CLOSEST;
		if ("closest".equalsIgnoreCase(attribute))
			pathType = PATH_CLOSEST;
		else if ("best".equalsIgnoreCase(attribute))
			pathType = PATH_BEST;
		return pathType;
	}

	/**
	 * Matching is case-insensitive. Unknown or null input falls back to TARGETING_CLOSEST.
	 */
	public static byte parseTargeting(String attribute) {
		byte targeting = TARGETING_CLOSEST;
		if ("closest".equalsIgnoreCase(attribute))
			targeting = TARGETING_CLOSEST;
		else if ("smart".equalsIgnoreCase(attribute))
			targeting = TARGETING_SMART;
		return targeting;
	}

	/** should target be closest or smart? */
	public byte targeting;

	/** which path finding algorithm to use? */
	public byte pathMode;

	/** range to keep on pathing */
	public short pathRange;
}
