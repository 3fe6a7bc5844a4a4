/*
 * Defines one objective read from an XML element and decides whether a reported reaction completes
 * or fails it. The "on" and "fail" attributes give the expected and failure reactions, and the
 * optional space-separated "dnas" attribute narrows which entities count. check and
 * checkForFailure are called for each reaction event, icon picks a display image, and load, save
 * and reset keep only the complete flag in Preferences under the objective id.
 */
package com.pridanix.client.objectives;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;

import java.util.ArrayList;

/**
 * Condition to check status of objective
 */
public class Objective {
    public boolean complete;
    public boolean failed;
    public String description;

    public final String id;
    public final boolean wave;
    public final byte expectedReaction;
    public final byte failedReaction;
    public final int reward;
    public final String[] dnas;
    public final String icon;

    public Objective(XmlReader.Element element) {
        id = element.getAttribute("id");
        icon = element.getAttribute("icon", null);

        String dnaList = element.getAttribute("dnas", null);
        if (dnaList != null && dnaList.length() > 0) {
            // Names are lowercased and split on single spaces, so dnas="Wolf Bear" gives ["wolf",
            // "bear"]; later matching is case-insensitive as well.
            this.dnas = dnaList.toLowerCase().split(" ");
        } else {
            this.dnas = new String[0];
        }

        wave = element.getBooleanAttribute("wave", false);
        reward = element.getIntAttribute("reward", 0);

        // expected reaction
        String react = element.getAttribute("on", "None");
        // A missing "on" attribute falls back to "None" and goes through the same parse; an empty
        // result throws, and only the first parsed reaction is kept.
        ArrayList<Byte> reactions = Reaction.parseActions(react);
        if (reactions.isEmpty()) {
            throw new IllegalStateException("Invalid reaction value for attribute 'on=\"" + react + "\"");
        }
        expectedReaction = reactions.get(0);

        // fail reactions
        react = element.getAttribute("fail", null);
        if (react == null) {
            // Zero means there is no failure reaction; ObjectiveManager.event skips the failure
            // check when failedReaction is 0.
            failedReaction = 0;
        } else {
            reactions = Reaction.parseActions(react);
            if (reactions.isEmpty()) {
                throw new IllegalStateException("Invalid reaction value for attribute 'fail=\"" + react + "\"");
            }
            failedReaction = reactions.get(0);
        }

    }

    /**
     * Compares only the entity's base dna, not a mutated dnaState dna.
     */
    private boolean hasDna(Entity entity) {
        for (int m = 0; m < dnas.length; m++) {
            if (dnas[m].equalsIgnoreCase(entity.dna.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when react equals expectedReaction and, with a non-empty filter, the
     * target's effective dna is listed or, for reaction 12, a listed dna is among the source's
     * inventory items. source is dereferenced only on the reaction 12 path.
     */
    public boolean check(Entity source, int react, Entity target) {
        if (react == expectedReaction) {
            // an empty dnas array is always accepted (no matter source or target)
            if (dnas == null || dnas.length == 0) {
                return true;
            }

            // reaction 2 is accepted regardless of the dnas filter
            if (expectedReaction == 2) {
                return true;
            }

            // sanity check on target entity -- null safe
            if (target != null) {
                Dna dna;

                // target dna or mutated target dna (from body mods)
                if (target.dnaState != null && target.dnaState.dna != null) {
                    dna = target.dnaState.dna;
                } else {
                    dna = target.dna;
                }

                // if not null, match its name
                if (dna != null) {
                    // dnas filter
                    for (int m = 0; m < dnas.length; m++) {
                        if (dnas[m].equalsIgnoreCase(dna.name)) {
                            return true;
                        }
                    }
                }

            }

            // reaction 12 also matches items held in the source's inventory
            if (expectedReaction == 12) {
                for (Entity item : source.inventory.items) {
                    if (hasDna(item)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike check, only the target's base dna is compared, and an empty filter accepts any
     * target, including null.
     */
    public boolean checkForFailure(int react, Entity target) {
        if (react == failedReaction) {
            if (dnas == null || dnas.length == 0) {
                return true;
            }
            // dnas filter
            for (int m = 0; m < dnas.length; m++) {
                if (target != null) {
                    if (target.dna != null) {
                        if (dnas[m].equalsIgnoreCase(target.dna.name)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * An explicit icon attribute is looked up as a dna name; otherwise the first dnas entry is
     * used, and with neither the result is null.
     */
    public Drawable icon() {
        if (icon == null) {
            String dnaName = null;
            if (dnas != null && dnas.length > 0) {
                dnaName = dnas[0]; // first dna of list
            }
            if (dnaName != null) {
                return C.context.getEntityIcon(DnaMap.get(dnaName));
            } else {
                // No icon!
                return null;
            }
        } else {
            return C.context.getEntityIcon(DnaMap.get(icon));
        }
    }

    public void load(Preferences preferences) {
        complete = preferences.getBoolean(id, false);
    }

    /**
     * Removing the key makes a later load read the default false.
     */
    public void reset(Preferences preferences) {
        complete = false;
        preferences.remove(id);
    }

    /**
     * Only complete is stored; failed is not persisted.
     */
    public void save(Preferences preferences) {
        preferences.putBoolean(id, complete);
    }

}
