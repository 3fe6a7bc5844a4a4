/*
 * Holds one byte code per game action or event, and turns a space-separated list of names into
 * those codes. parseActionCodes splits the text on single spaces, matches each word against the
 * constant names ignoring case, and appends the matching code, so the result keeps input order and
 * repeats. Words that match no name are dropped without error.
 */
package game.flags;

import java.util.ArrayList;

public class ActionCodes {

	/**
	 * Each constant is a distinct byte, but the values do not follow declaration order and some
	 * values in the range are unused, for example WAVECOMPLETE is 0x1E while WAVESTART is 0x21;
	 * check the existing values before adding a code so that two names never share one.
	 */
	public static final byte CRAFT = 0x01;
	public static final byte SWITCH = 0x02;
	public static final byte VIEW = 0x03;
	public static final byte ROTATE = 0x04;
	public static final byte EXTRACT = 0x05;
	public static final byte STASH = 0x06;
	public static final byte STRIP = 0x07;
	public static final byte EQUIP = 0x08;
	public static final byte ATTACK = 0x09;
	public static final byte HIT = 0x0A;
	public static final byte DROP = 0x0B;
	public static final byte PICK = 0x0C;
	public static final byte CONSUME = 0x0D;
	public static final byte DEAD = 0x0E;
	public static final byte HEAL = 0x0F;
	public static final byte DENIED = 0x10;
	public static final byte RESPAWN = 0x11;
	public static final byte CRAFTED = 0x12;
	public static final byte MODIFY = 0x13;
	public static final byte RENAME = 0x14;
	public static final byte COMPLETED = 0x15;
	public static final byte STUCK = 0x16;
	public static final byte FAILED = 0x18;
	public static final byte DRAG = 0x19;
	public static final byte PURCHASE = 0x1B;
	public static final byte WAVESTART = 0x21;
	public static final byte WAVECOMPLETE = 0x1E;
	public static final byte GAMEOVERWIN = 0x1F;
	public static final byte GAMEOVERLOSE = 0x20;
	public static final byte RANKED = 0x22;
	public static final byte LINK = 0x23;
	public static final byte ENTER = 0x24;
	public static final byte SWING = 0x25;
	public static final byte UNAUTHORIZED = 0x26;

	/**
	 * Builds the list token by token, so duplicates stay: "pick Craft pick" gives [0x0C, 0x01,
	 * 0x0C]. Splitting on one space means two adjacent spaces yield an empty token, which matches
	 * nothing and is skipped; a null string throws NullPointerException from split.
	 */
	public static ArrayList<Byte> parseActionCodes(String str) {
		String[] actions = str.split(" ");
		ArrayList<Byte> convertedActions = new ArrayList<Byte>();
		for (String order : actions) {
			// Each comparison is against the whole word ignoring case, so "CRAFTED" only reaches
			// its own branch and never matches CRAFT; branch order does not change the result.
			if (order.equalsIgnoreCase("CRAFT")) {
				convertedActions.add(CRAFT);
			} else if (order.equalsIgnoreCase("PICK")) {
				convertedActions.add(PICK);
			} else if (order.equalsIgnoreCase("SWITCH")) {
				convertedActions.add(SWITCH);
			} else if (order.equalsIgnoreCase("VIEW")) {
				convertedActions.add(VIEW);
			} else if (order.equalsIgnoreCase("ROTATE")) {
				convertedActions.add(ROTATE);
			} else if (order.equalsIgnoreCase("EXTRACT")) {
				convertedActions.add(EXTRACT);
			} else if (order.equalsIgnoreCase("STASH")) {
				convertedActions.add(STASH);
			} else if (order.equalsIgnoreCase("STRIP")) {
				convertedActions.add(STRIP);
			} else if (order.equalsIgnoreCase("EQUIP")) {
				convertedActions.add(EQUIP);
			} else if (order.equalsIgnoreCase("ATTACK")) {
				convertedActions.add(ATTACK);
			} else if (order.equalsIgnoreCase("HIT")) {
				convertedActions.add(HIT);
			} else if (order.equalsIgnoreCase("DROP")) {
				convertedActions.add(DROP);
			} else if (order.equalsIgnoreCase("CONSUME")) {
				convertedActions.add(CONSUME);
			} else if (order.equalsIgnoreCase("DEAD")) {
				convertedActions.add(DEAD);
			} else if (order.equalsIgnoreCase("HEAL")) {
				convertedActions.add(HEAL);
			} else if (order.equalsIgnoreCase("DENIED")) {
				convertedActions.add(DENIED);
			} else if (order.equalsIgnoreCase("RESPAWN")) {
				convertedActions.add(RESPAWN);
			} else if (order.equalsIgnoreCase("CRAFTED")) {
				convertedActions.add(CRAFTED);
			} else if (order.equalsIgnoreCase("MODIFY")) {
				convertedActions.add(MODIFY);
			} else if (order.equalsIgnoreCase("RENAME")) {
				convertedActions.add(RENAME);
			} else if (order.equalsIgnoreCase("COMPLETED")) {
				convertedActions.add(COMPLETED);
			} else if (order.equalsIgnoreCase("STUCK")) {
				convertedActions.add(STUCK);
			} else if (order.equalsIgnoreCase("FAILED")) {
				convertedActions.add(FAILED);
			} else if (order.equalsIgnoreCase("DRAG")) {
				convertedActions.add(DRAG);
			} else if (order.equalsIgnoreCase("PURCHASE")) {
				convertedActions.add(PURCHASE);
			} else if (order.equalsIgnoreCase("WAVESTART")) {
				convertedActions.add(WAVESTART);
			} else if (order.equalsIgnoreCase("WAVECOMPLETE")) {
				convertedActions.add(WAVECOMPLETE);
			} else if (order.equalsIgnoreCase("GAMEOVERWIN")) {
				convertedActions.add(GAMEOVERWIN);
			} else if (order.equalsIgnoreCase("GAMEOVERLOSE")) {
				convertedActions.add(GAMEOVERLOSE);
			} else if (order.equalsIgnoreCase("RANKED")) {
				convertedActions.add(RANKED);
			} else if (order.equalsIgnoreCase("LINK")) {
				convertedActions.add(LINK);
			} else if (order.equalsIgnoreCase("ENTER")) {
				convertedActions.add(ENTER);
			} else if (order.equalsIgnoreCase("SWING")) {
				convertedActions.add(SWING);
			} else if (order.equalsIgnoreCase("UNAUTHORIZED")) {
				convertedActions.add(UNAUTHORIZED);
			}
		}
		// The result is an empty list, not null, when no word is recognised, e.g. for "" or
		// "jump".
		return convertedActions;
	}

}
