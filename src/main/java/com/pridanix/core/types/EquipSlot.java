/*
 * Defines equipment slot flags, parses space-separated slot words into an OR-ed mask, and names a
 * single slot for display.
 */
package com.pridanix.core.types;

public class EquipSlot {

    public static final byte NONE = 0;
    public static final byte HEAD = 0b000001;
    public static final byte BODY = 0b000010;
    public static final byte FEET = 0b000100;
    public static final byte LEFT_HAND = 0b001000;
    public static final byte RIGHT_HAND = 0b010000;

    /**
     * Unknown words are skipped, so "head hat" gives HEAD and an all-unknown string gives NONE;
     * the hand slots are spelled as one word, "lefthand" and "righthand".
     */
    public static int parse(String slot) {
        String[] slots = slot.split(" ");
        int value = 0;

        for (int j = 0; j < slots.length; j++) {
            String s = slots[j];
            if (s.equalsIgnoreCase("head")) {
                value |= 0b000001;
            } else if (s.equalsIgnoreCase("body")) {
                value |= 0b000010;
            } else if (s.equalsIgnoreCase("feet")) {
                value |= 0b000100;
            } else if (s.equalsIgnoreCase("lefthand")) {
                value |= 0b001000;
            } else if (s.equalsIgnoreCase("righthand")) {
                value |= 0b010000;
            }
        }

        return value;
    }

    /**
     * Only exact single-slot values have names; a combined mask such as parse("head feet") = 5
     * falls to the default and yields "Invalid".
     */
    public static String toString(int slot) {
        switch (slot) {
            case NONE:
                return "None";
            case HEAD:
                return "Head";
            case BODY:
                return "Body";
            case FEET:
                return "Feet";
            case LEFT_HAND:
                return "Left Hand";
            case RIGHT_HAND:
                return "Right Hand";
            default:
                return "Invalid";
        }
    }

}
