/*
 * Parses the whole string, not word by word: only "always", in any case, gives ALWAYS; null or
 * anything else gives NONE.
 */
package game.flags;

public class ConditionMode {
	
	public static final byte NONE = 0;
	
	public static final byte ALWAYS = 1;
	
	public static byte parseCondition(String str) {
		byte ownerCondition = NONE;
		if (str == null) {
			return ownerCondition;
		}
		if (str.equalsIgnoreCase("always")) {
			ownerCondition = ALWAYS;
		}
		return ownerCondition;
	}
}
