/*
 * Modify mode codes with a parser where the last recognised word wins, plus a value scaler.
 */
package game.flags;

public class ModifyMode {
	
	public static final byte NONE = 0;
	public static final byte RANK = 1;
	public static final byte MODIFY = 2;
	public static final byte MORPH = 3;
	
	/**
	 * Scales a 0-100 value to 0-5 and rounds half up: 50 gives 2.5, rounded to 3; 100 gives 5.
	 */
	public static int toPercent(byte value) {
		return Math.round(((float)value / 100f) * 5f);
	}

	public static byte parseModifyMode(String str) {
		byte modify = NONE;
		String[] modeList = str.split(" ");
		for (String order : modeList) {
			if (order.equalsIgnoreCase("rank")) {
				modify = RANK;
			} else if (order.equalsIgnoreCase("modify")) {
				modify = MODIFY;
			} else if (order.equalsIgnoreCase("morph")) {
				modify = MORPH;
			}
		}
		return modify;
	}
}
