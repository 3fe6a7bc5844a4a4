/*
 * Maps a space-separated body part name to a negative byte code; the last recognised word wins,
 * and 0 means none matched, e.g. "legs head" gives -1.
 */
package game.flags;

public class BodyPart {

	public static byte parseBodyPart(String str) {
		byte part = 0;
		String[] bodyPartList = str.split(" ");
		for (String state : bodyPartList) {
			if (state.equalsIgnoreCase("head")) {
				part = -1;
			} else if (state.equalsIgnoreCase("torso")) {
				part = -2;
			} else if (state.equalsIgnoreCase("legs")) {
				part = -3;
			} else if (state.equalsIgnoreCase("feet")) {
				part = -5;
			} else if (state.equalsIgnoreCase("hand")) {
				part = -4;
			}
		}
		return part;
	}
}
