/*
 * Maps game mode bytes to display names and back. toName and fromName use the same spellings, so a
 * valid mode round-trips, while toName returns "NONE" for an unknown byte.
 */
package game.flags;

public class GameMode {
	
	public static final byte STORY = 1;
	
	public static final byte TOWER_DEFENSE = 2;
	
	public static final byte SANDBOX = 3;
	
	public static final byte SURVIVAL = 4;
	
	public static final byte TEAM_ARENA = 5;
	
	public static final byte ARENA = 6;
	
	public static final byte BATTLE = 7;
	
	public static String toName(byte mode) {
		switch (mode) {
			case 1:
				return "Story";
			case 2:
				return "TowerDefense";
			case 3:
				return "Sandbox";
			case 4:
				return "Survival";
			case 5:
				return "TeamArena";
			case 6:
				return "Arena";
			case 7:
				return "Battle";
			default:
				return "NONE";
		}
	}
	
	public static byte fromName(String str) {
		if ("Story".equalsIgnoreCase(str)) {
			return STORY;
		}
		if ("TowerDefense".equalsIgnoreCase(str)) {
			return TOWER_DEFENSE;
		}
		if ("Sandbox".equalsIgnoreCase(str)) {
			return SANDBOX;
		}
		if ("Survival".equalsIgnoreCase(str)) {
			return SURVIVAL;
		}
		if ("TeamArena".equalsIgnoreCase(str)) {
			return TEAM_ARENA;
		}
		if ("Arena".equalsIgnoreCase(str)) {
			return ARENA;
		}
		if ("Battle".equalsIgnoreCase(str)) {
			return BATTLE;
		}
		// Unknown names and null both fall back to STORY instead of failing, so
		// fromName(toName(0)) yields STORY, not 0.
		return STORY;
	}
	
}
