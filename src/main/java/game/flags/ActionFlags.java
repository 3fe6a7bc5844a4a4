/*
 * Defines action permissions as single-bit int flags and combines them into one mask. parseActions
 * ORs the bit of each recognised space-separated word into the mask, and hasFlag tests a mask
 * against one or more bits; StateFlags stores such a mask.
 */
package game.flags;

public class ActionFlags {
	
	// game actions flags
	public static final int NONE = 0;
	/**
	 * Each flag is a different power of two, so any set of them can be OR-ed into one int without
	 * loss; a new flag needs the next unused bit.
	 */
	public static final int CRAFT = 1;
	public static final int PICK = 2;
	public static final int SWITCH = 4;
	public static final int VIEW = 8;
	public static final int ROTATE = 16;
	public static final int CONSUME = 32;
	public static final int LABEL = 64;
	public static final int DRAG = 128;
	public static final int APPLY = 256;
	public static final int LINK = 512;
	public static final int GUARD = 1024;
	public static final int ENTER = 2048;
	public static final int MOUNT = 4096;
	public static final int WAVE = 8192;
	public static final int CLAIM = 16384;

	/**
	 * True only when every bit of value is set in flags: hasFlag(CRAFT | PICK, CRAFT | VIEW) is
	 * false, and a value of NONE always yields true.
	 */
	public static boolean hasFlag(int flags, int value) {
		return (flags & value) == value;
	}

	/**
	 * Repeated or unknown words change nothing: "pick PICK fly" gives 2.
	 */
	public static int parseActions(String str) {
		String[] actionList = str.split(" ");
		int actions = 0;
		for (String action : actionList) {
			if (action.equalsIgnoreCase("craft")) {
				actions |= CRAFT;
			} else if (action.equalsIgnoreCase("pick")) {
				actions |= PICK;
			} else if (action.equalsIgnoreCase("switch")) {
				actions |= SWITCH;
			} else if (action.equalsIgnoreCase("view")) {
				actions |= VIEW;
			} else if (action.equalsIgnoreCase("rotate")) {
				actions |= ROTATE;
			} else if (action.equalsIgnoreCase("consume")) {
				actions |= CONSUME;
			} else if (action.equalsIgnoreCase("label")) {
				actions |= LABEL;
			} else if (action.equalsIgnoreCase("drag")) {
				actions |= DRAG;
			} else if (action.equalsIgnoreCase("apply")) {
				actions |= APPLY;
			} else if (action.equalsIgnoreCase("link")) {
				actions |= LINK;
			} else if (action.equalsIgnoreCase("guard")) {
				actions |= GUARD;
			} else if (action.equalsIgnoreCase("enter")) {
				actions |= ENTER;
			} else if (action.equalsIgnoreCase("mount")) {
				actions |= MOUNT;
			} else if (action.equalsIgnoreCase("wave")) {
				actions |= WAVE;
			} else if (action.equalsIgnoreCase("claim")) {
				actions |= CLAIM;
			}
		}
		return actions;
	}
}
