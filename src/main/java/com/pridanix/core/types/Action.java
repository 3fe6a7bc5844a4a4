/*
 * Defines bit flags for object actions and turns a space-separated list of action words into one
 * combined mask that match then tests. Each word maps to one power of two, so masks combine by OR
 * and are checked by AND.
 */
package com.pridanix.core.types;

public class Action {

    public static final byte NONE = 0;//0b000000;
    public static final byte CRAFT = 1;//0b000001;
    public static final byte PICK = 2;//0b000010;
    public static final byte SWITCH = 4;//0b000100;
    public static final byte VIEW = 8;//0b001000;
    public static final byte ROTATE = 16;//0b010000;
    public static final byte CONSUME = 32;//0b100000;
    public static final byte LABEL = 64;//0b1000000;

    /**
     * FOLLOW to DROP are not single bits; 120 is 64+32+16+8, so match(mask, FOLLOW) is true only
     * when LABEL, CONSUME, ROTATE and VIEW are all set in mask.
     */
    public static final byte FOLLOW = 120;
    public static final byte EXTRACT = 121;
    public static final byte STASH = 122;
    public static final byte STRIP = 123;
    public static final byte EQUIP = 124;
    public static final byte EVADE = 126;
    public static final byte DROP = 127;

    /**
     * True only if every bit of action is set in actions; e.g. actions 9 (CRAFT|VIEW) matches VIEW
     * but not 24 (VIEW|ROTATE), and any mask matches NONE.
     */
    public static boolean match(int actions, int action) {
        return (actions & action) == action;
    }

    /**
     * Splits on single spaces and ORs in the bit for each known word, ignoring case; unknown words
     * and empty tokens add nothing, repeats are harmless, and a null string throws. Example:
     * "Craft view" gives 1|8 = 9.
     */
    public static int parseActions(String actions) {
        String[] actionsArray = actions.split(" ");
        int value = 0;

        for (int j = 0; j < actionsArray.length; j++) {
            String action = actionsArray[j];
            if (action.equalsIgnoreCase("craft")) {
                value |= 0b000001;
            } else if (action.equalsIgnoreCase("pick")) {
                value |= 0b000010;
            } else if (action.equalsIgnoreCase("switch")) {
                value |= 0b000100;
            } else if (action.equalsIgnoreCase("view")) {
                value |= 0b001000;
            } else if (action.equalsIgnoreCase("rotate")) {
                value |= 0b010000;
            } else if (action.equalsIgnoreCase("consume")) {
                value |= 0b100000;
            } else if (action.equalsIgnoreCase("label")) {
                value |= 0b1000000;
            }
        }

        return value;
    }

}
