/*
 * Lists numeric codes for actions and reactions as consecutive values rather than bit flags, and
 * parses a space-separated list of names into an ordered list of those codes. Because the codes
 * are plain numbers they cannot be OR-ed together as Action flags can, and the same word has a
 * different value here than in Action: PICK is 12 here and 2 there.
 */
package com.pridanix.core.types;

import java.util.ArrayList;

public class Reaction {

    // ONLY ACTIONS
    public static final byte CRAFT = 1;
    public static final byte SWITCH = 2;
    public static final byte VIEW = 3;
    public static final byte ROTATE = 4;
    public static final byte EXTRACT = 5;
    public static final byte STASH = 6;
    public static final byte STRIP = 7;
    public static final byte EQUIP = 8;
    public static final byte ATTACK = 9;
    public static final byte HIT = 10;
    public static final byte DROP = 11;
    public static final byte PICK = 12;
    public static final byte CONSUME = 13;

    // REACTIONS
    public static final byte DEAD = 14;
    /**
     * Reaction codes continue the numbering from 14, so in a parsed list they never collide with
     * the action codes above.
     */
    public static final byte HEAL = 15;
    public static final byte DENIED = 16;
    public static final byte RESPAWN = 17;
    public static final byte CRAFTED = 18;
    public static final byte MODIFY = 19;
    public static final byte RENAME = 20;
    public static final byte COMPLETED = 21;
    public static final byte STUCK = 22;

    /**
     * Larger than every code defined in this class.
     */
    public static final int MAX = 30;

    /**
     * Keeps input order and duplicates, matching case-insensitively and skipping unknown words, so
     * "pick drop Pick" yields [12, 11, 12] and an all-unknown string yields an empty list; null
     * input throws. Every constant in both sections has a matching word, including reaction names
     * such as DEAD and STUCK.
     */
    public static ArrayList<Byte> parseActions(String actions) {
        String[] actionsArray = actions.split(" ");
        ArrayList<Byte> value = new ArrayList<Byte>();

        for (int j = 0; j < actionsArray.length; j++) {
            String action = actionsArray[j];
            if (action.equalsIgnoreCase("CRAFT")) {
                value.add(CRAFT);
            } else if (action.equalsIgnoreCase("PICK")) {
                value.add(PICK);
            } else if (action.equalsIgnoreCase("SWITCH")) {
                value.add(SWITCH);
            } else if (action.equalsIgnoreCase("VIEW")) {
                value.add(VIEW);
            } else if (action.equalsIgnoreCase("ROTATE")) {
                value.add(ROTATE);
            } else if (action.equalsIgnoreCase("EXTRACT")) {
                value.add(EXTRACT);
            } else if (action.equalsIgnoreCase("STASH")) {
                value.add(STASH);
            } else if (action.equalsIgnoreCase("STRIP")) {
                value.add(STRIP);
            } else if (action.equalsIgnoreCase("EQUIP")) {
                value.add(EQUIP);
            } else if (action.equalsIgnoreCase("ATTACK")) {
                value.add(ATTACK);
            } else if (action.equalsIgnoreCase("HIT")) {
                value.add(HIT);
            } else if (action.equalsIgnoreCase("DROP")) {
                value.add(DROP);
            } else if (action.equalsIgnoreCase("CONSUME")) {
                value.add(CONSUME);
            } else if (action.equalsIgnoreCase("DEAD")) {
                value.add(DEAD);
            } else if (action.equalsIgnoreCase("HEAL")) {
                value.add(HEAL);
            } else if (action.equalsIgnoreCase("DENIED")) {
                value.add(DENIED);
            } else if (action.equalsIgnoreCase("RESPAWN")) {
                value.add(RESPAWN);
            } else if (action.equalsIgnoreCase("CRAFTED")) {
                value.add(CRAFTED);
            } else if (action.equalsIgnoreCase("MODIFY")) {
                value.add(MODIFY);
            } else if (action.equalsIgnoreCase("RENAME")) {
                value.add(RENAME);
            } else if (action.equalsIgnoreCase("COMPLETED")) {
                value.add(COMPLETED);
            } else if (action.equalsIgnoreCase("STUCK")) {
                value.add(STUCK);
            }
        }

        return value;
    }

}
