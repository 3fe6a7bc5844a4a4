/*
 * Maps tutorial action names to byte codes and holds one tutorial step as an action code plus the
 * dna names it applies to. That step is then matched against an action code and the dna involved.
 */
package com.pridanix.client.game.tutorial;

import com.pridanix.core.api.dna.Dna;

public class Helper {

    public static final byte INVENTORY = 1;
    public static final byte CRAFT = 2;
    public static final byte MAP = 7;
    public static final byte ACTION_MODIFY = 3;
    public static final byte ACTION_PICK = 4;
    public static final byte ACTION_RECIPES = 5;
    public static final byte ACTION_VIEW = 6;

    /**
     * Names match ignoring case, e.g. "openmap" gives MAP (7); an unknown name or null gives 0,
     * which no constant uses.
     */
    public static byte parseAction(String value) {
        if ("OpenInventory".equalsIgnoreCase(value))
            return INVENTORY;
        if ("OpenRecipes".equalsIgnoreCase(value))
            return CRAFT;
        if ("OpenMap".equalsIgnoreCase(value))
            return MAP;
        if ("Modify".equalsIgnoreCase(value))
            return ACTION_MODIFY;
        if ("Pick".equalsIgnoreCase(value))
            return ACTION_PICK;
        if ("Craft".equalsIgnoreCase(value))
            return ACTION_RECIPES;
        if ("View".equalsIgnoreCase(value))
            return ACTION_VIEW;

        return 0;
    }

    public final byte action;

    private final String[] dnas;

    public Helper(byte action, String... dnas) {
        this.action = action;
        this.dnas = dnas;
    }

    /**
     * Only the first listed name is compared; an empty or absent list, or a null dna, gives false.
     */
    public boolean hasDna(Dna dna) {
        return dnas != null && dnas.length != 0 && dna != null ? dnas[0].equalsIgnoreCase(dna.name) : false;
    }

    public boolean is(byte action, Dna dna) {
        // With no names listed, or no dna given, a matching action alone is enough; otherwise any
        // listed name equal to the dna's name, ignoring case, matches.
        if (action == this.action) {
            if (dnas == null || dnas.length == 0 || dna == null) {
                return true;
            } else {
                for (String item : dnas) {
                    if (item.equalsIgnoreCase(dna.name)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
