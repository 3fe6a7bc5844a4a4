/*
 * One goal read from XML attributes: an action code that completes it, an optional fail action
 * code and a list of species the action must involve. matches and failsWith test a game event
 * against these, and the completion flag is loaded from and saved to Preferences under the
 * objective's id. Wave and highlight settings are stored for the manager and the UI.
 */
package app.objectives;

import java.util.ArrayList;

import app.defs.DefinitionRegistry;
import app.model2.Character;
import app.store.Preferences;
import app.xml.XmlReader;
import game.entity.Entity;
import game.flags.ActionCodes;

public class Objective {

    public final String id;
    public final String icon;
    public boolean autoHide;
    public boolean highlight;
    public final boolean wave;
    public final int reward;
    /**
     * An empty array means any species, both in matches and in failsWith.
     */
    public short[] dnas = new short[0];
    public final byte reaction;
    public final byte failReaction;
    public boolean completed;
    public boolean failed;
    public short highlightDna;

    public Objective(XmlReader.Attributes attributes) {
        id = attributes.require("id");
        icon = attributes.getString("icon", null);
        String dnaList = attributes.getString("dnas", null);
        if (dnaList != null && dnaList.length() > 0) {
            // Keys are lowercased and split on single spaces, and each is looked up in
            // DefinitionRegistry with its species narrowed to a short.
            String[] keys = dnaList.toLowerCase().split(" ");
            dnas = new short[keys.length];
            for (int i = 0; i < keys.length; i++) {
                dnas[i] = (short) DefinitionRegistry.find(keys[i]).species;
            }
        }
        autoHide = attributes.getBoolean("autoHide", false);
        highlight = attributes.getBoolean("highlight", false);
        String nextKey = attributes.getString("highlightDna", null);
        if (nextKey != null) {
            highlightDna = (short) DefinitionRegistry.find(nextKey).species;
        } else {
            // -1 marks that no highlight species was given.
            highlightDna = -1;
        }
        wave = attributes.getBoolean("wave", false);
        reward = attributes.getInt("reward", 0);
        // Only the first parsed code is kept, and an attribute that parses to no codes throws.
        String action = attributes.getString("on", "None");
        ArrayList<Byte> actionCodes = ActionCodes.parseActionCodes(action);
        if (actionCodes.isEmpty()) {
            throw new IllegalStateException("Invalid reaction value for attribute 'on=\"" + action + "\"");
        }
        reaction = actionCodes.get(0);
        String fail = attributes.getString("fail", null);
        if (fail == null) {
            // 0 means no fail reaction; the manager checks for 0 before it calls failsWith.
            failReaction = 0;
        } else {
            actionCodes = ActionCodes.parseActionCodes(fail);
            if (actionCodes.isEmpty()) {
                throw new IllegalStateException("Invalid reaction value for attribute 'fail=\"" + fail + "\"");
            }
            failReaction = actionCodes.get(0);
        }
    }

    /**
     * The action must equal reaction first. After that, an empty list, reaction 2, or reaction 12
     * with an entity that affects the list all succeed; otherwise dna must be listed. Example:
     * reaction 5 with dnas {3,7} matches action 5 with dna 7 but not with dna 4.
     */
    public boolean matches(Entity entity, int action, short dna) {
        if (action != reaction) {
            return false;
        }
        if (dnas.length == 0) {
            return true;
        }
        if (reaction == 2) {
            return true;
        }
        if (reaction == 12 && matchesDeck(entity)) {
            return true;
        }
        for (short species : dnas) {
            if (species == dna) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike matches, an empty species list gives false here, as does a null unit.
     */
    public boolean matchesUnit(Character unit) {
        if (unit == null) {
            return false;
        }
        for (short species : dnas) {
            if (species == unit.species) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has no special reaction cases; with an empty list any matching action fails the objective.
     */
    public boolean failsWith(int action, short dna) {
        if (action == failReaction) {
            if (dnas.length == 0) {
                return true;
            }
            for (short species : dnas) {
                if (species == dna) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean matchesDeck(Entity entity) {
        return entity.affects(dnas);
    }

    public void load(Preferences prefs) {
        completed = prefs.getBoolean(id, false);
    }

    /**
     * Removes the key but does not flush; ObjectiveManager.reset flushes once after all
     * objectives.
     */
    public void reset(Preferences prefs) {
        completed = false;
        prefs.remove(id);
    }

    public void save(Preferences prefs) {
        prefs.putBoolean(id, completed);
    }

    @Override
    public String toString() {
        return "Objective{" +
                "id='" + id + '\'' +
                ", complete=" + completed +
                '}';
    }
}
