/*
 * Drives the player's objective sequence. init reads objectives from the game XML in order,
 * translates their descriptions, restores completion and pending rewards from Preferences, and
 * picks the next objective. Reaction events are tested only against that next objective, failure
 * first; either outcome marks it complete, records it, advances the selection and saves. setWave
 * switches between wave objectives and ordinary ones, and init must run first, since objectives
 * and preferences stay null until then.
 */
package com.pridanix.client.objectives;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ObjectiveManager {
    public Objective lastCompleteObjective;
    public long lastModified;
    public Objective nextObjective;
    /**
     * Sum of rewards from completed objectives, persisted under "_pendingRewards"; nothing here
     * decreases it.
     */
    public int pendingRewards;
    public ArrayList<Objective> objectives;

    /**
     * While true, only wave objectives are selected; level is the number reported to analytics for
     * that wave.
     */
    private boolean wave;
    private int level;

    private Preferences preferences;

    /**
     * Clears every stored completion and recomputes the next objective, which becomes the first
     * non-wave objective in XML order; pendingRewards is left as is.
     */
    public void delete() {
        // reset all objectives
        for (Objective objective : objectives) {
            objective.reset(preferences);
        }
        preferences.flush();
        lastCompleteObjective = null;
        updateNextObjective();

        Ge.log.v("Objectives cleared");
    }

    /**
     * Last event on entity
     */
    public void event(Entity source, int react, Entity target) {

        if (nextObjective == null) return;

        Ge.log.v("ObjectiveManager event " + target + " " + react + " fail=" + nextObjective.failedReaction);

        // first check for failure
        if (nextObjective.failedReaction != 0 && nextObjective.checkForFailure(react, target)) {
            Ge.log.v("Object failed: " + nextObjective.id);
            if (nextObjective.wave) {
                // Leaving wave mode before updateNextObjective makes the selection fall back to
                // ordinary objectives.
                wave = false;
            }
            nextObjective.complete = true;
            nextObjective.failed = true;
            lastCompleteObjective = nextObjective;

            // analytics
            C.analytics.trackLevelEnd(level, false);
            // update objectives
            updateNextObjective();
            save();

        } else if (nextObjective.check(source, react, target)) {
            if (nextObjective.wave) {
                wave = false;
                // analytics
                C.analytics.trackLevelEnd(level, true);
            }
            nextObjective.complete = true;
            nextObjective.failed = false;
            lastCompleteObjective = nextObjective;
            pendingRewards += nextObjective.reward;

            Ge.log.v("Object completed: " + nextObjective.id + " pending rewards: " + pendingRewards);

            // update objectives
            updateNextObjective();
            save();

            // Objectives can complete while the game is still loading, before the HUD exists.
            if (C.hud != null) C.hud.clearSelection();

            C.analytics.trackObjective(lastCompleteObjective.id.replaceAll("\\.", "_"));
        }

    }

    public void init() {
        preferences = Gdx.app.getPreferences("pridanix.v2.objectives");

        objectives = new ArrayList<Objective>();
        objectives.clear();

        Map<String, String> dnaTranslationMap = new HashMap<String, String>();
        for (Dna dna : DnaMap.listAll()) {
            // Only dnas with id above 15 get a "{name}" placeholder, which is replaced by the
            // "dna.<name>" translation.
            if (dna.id > 15) {
                dnaTranslationMap.put("{" + dna.name + "}", Ge.translate("dna." + dna.name));
            }
        }


        XmlReader.Element root = C.gameXML.getChildByName("objectives");
        Objective objective;
        XmlReader.Element child;
        String text;
        for (int i = 0; i < root.getChildCount(); i++) {
            child = root.getChild(i);
            objective = new Objective(child);

            // set text
            text = Ge.translate("objective." + objective.id);
            // For example, a translation "Eat a {wolf}" becomes "Eat a " followed by the dna.wolf
            // translation.
            for (Map.Entry<String, String> entry : dnaTranslationMap.entrySet()) {
                while (text.contains(entry.getKey())) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
            objective.description = text;
            objective.load(preferences);
            objectives.add(objective);
        }

        // Defaults to 0 when the key was never saved.
        pendingRewards = preferences.getInteger("_pendingRewards");

        updateNextObjective();
    }

    public void save() {
        for (int i = 0, size = objectives.size(); i < size; i++) {
            objectives.get(i).save(preferences);
        }
        preferences.putInteger("_pendingRewards", pendingRewards);
        preferences.flush();

        Ge.log.v("Objectives saved");
    }

    /**
     * Does nothing unless the mode changes; level is recorded only when entering wave mode.
     */
    public void setWave(boolean wave, int level) {
        if (this.wave != wave) {
            this.wave = wave;
            if (wave) {
                this.level = level;
                updateNextObjective();
                // analytics
                C.analytics.trackLevelStart(level);
            } else {
                updateNextObjective();
            }
        }
    }

    /**
     * In wave mode this picks the first wave objective in list order, even if it is complete;
     * otherwise it picks the first incomplete non-wave one, or null when none qualifies.
     */
    public void updateNextObjective() {
        nextObjective = null;
        for (Objective objective : objectives) {
            if (wave) {
                if (objective.wave) {
                    nextObjective = objective;
                    break;
                }
            } else {
                if (!objective.complete) {
                    if (!objective.wave) {
                        nextObjective = objective;
                        break;
                    }
                }
            }
        }

        if (nextObjective != null) {
            Ge.log.v("Next objective: " + nextObjective.id + " = " + nextObjective.description);

            // post event on changes in objective
            if (C.player != null) {
                // Posting reaction 12 with the player as both source and target lets a new
                // objective the player already meets, such as holding a listed item, complete at
                // once.
                event(C.player, 12, C.player);
            }
        }

        lastModified = System.currentTimeMillis();
    }

}
