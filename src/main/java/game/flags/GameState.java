/*
 * Bit flags for winning and losing, with a strict parser that rejects any word other than winning,
 * losing or none.
 */
package game.flags;

public class GameState {
	
	// lower nibble
	public static final byte WINNING = 1;
	public static final byte LOSING = 2;

	public static boolean isWinningAndLosing(byte state) {
		// Addition binds tighter than &, so this tests state & 3 == 3: true only when both bits
		// are set.
		return (state & WINNING + LOSING) == WINNING + LOSING;
	}

	public static boolean hasAny(int bitmask, int state) {
		return (bitmask & state) > 0;
	}

	public static byte parseGameState(String str) {
		byte state = 0;
		String[] stateList = str.split(" ");
		for (String order : stateList) {
			if (order.equalsIgnoreCase("winning")) {
				state |= 1;
			} else if (order.equalsIgnoreCase("losing")) {
				state |= 2;
			} else if (!order.equalsIgnoreCase("none")) {
				throw new IllegalStateException(order + " is not a valid game state.");
			}
		}
		return state;
	}
}
