/*
 * Tracks progress through the ordered objectives of a WorldConfig and keeps their completion flags
 * in a preferences store named after the config. The first uncompleted non-wave objective is the
 * active one, and the wave objective is reported as current only while a session is active.
 * onAction tests each event against the wave objective, then the active one, completing or failing
 * them. Each outcome advances, saves and, on success, records to the tracker; lastChangeTime marks
 * each change for callers.
 */
package app.objectives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.log.AppLog;
import app.store.Preferences;
import app.store.PreferenceStore;
import app.tracking.Tracker;
import app.world.WorldSnapshot;
import game.entity.Entity;
import game.world.WorldConfig;

public class ObjectiveManager {

    public final ArrayList<Objective> objectives = new ArrayList<>();
    public long lastChangeTime;
    public Objective completedObjective;
    private final Preferences prefs;
    private final Tracker tracker;
    private WorldSnapshot session;
    private Objective activeObjective;
    private Objective currentObjective;
    private boolean enabled = true, sessionActive;

    public ObjectiveManager(WorldConfig config, Tracker tracker) {
        // Uses the same prefix as clearSaved, so both open the same store for a given config name.
        prefs = PreferenceStore.instance.open("pridanix.objectives." + config.name);
        this.tracker = tracker;
        final Map<String, Objective> objectiveMap = new HashMap<>();
        // Wave objectives are kept out of the list, so they skip the duplicate check, are not
        // saved by save and are not reset; with several, the last one wins.
        for (Objective objective : config.objectives) {
            objective.load(prefs);
            if (objective.wave) {
                currentObjective = objective;
                continue;
            }
            // Duplicate ids would share one preference key, so they are rejected.
            if (objectiveMap.containsKey(objective.id)) {
                throw new IllegalStateException("Duplicated objective: " + objective.id);
            }
            objectives.add(objective);
            objectiveMap.put(objective.id, objective);
        }
        // A null entity chooses the first active objective without any automatic completion.
        advance(null);
    }

    /**
     * advance runs before save, so objectives that auto-complete in a chain are all marked before
     * the flags are written. The tracker gets the id with dots replaced, so "a.b" is recorded as
     * "a_b".
     */
    private void complete(Objective objective, Entity entity) {
        objective.completed = true;
        objective.failed = false;
        completedObjective = objective;
        String id = objective.id.replaceAll("\\.", "_");
        AppLog.logger.info("Object completed: " + objective.id);
        advance(entity);
        save();
        tracker.record(id);
    }

    public static void clearSaved(String name) {
        Preferences prefs = PreferenceStore.instance.open("pridanix.objectives." + name);
        prefs.clear();
        prefs.flush();
    }

    /**
     * Only listed objectives are cleared; the wave objective's flag is left as it is.
     */
    public void reset() {
        for (Objective objective : objectives) {
            objective.reset(prefs);
        }
        prefs.flush();
        completedObjective = null;
        advance(null);
        AppLog.logger.info("Objectives cleared");
    }

    /**
     * The wave objective is checked on its own, so one event can complete both it and the active
     * objective. enabled gates only the active objective.
     */
    public void onAction(Entity entity, int action, short dna) {
        if (currentObjective != null && isSessionActive() && currentObjective.matches(entity, action, dna)) {
            complete(currentObjective, entity);
        }
        if (activeObjective == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        // The fail test runs before the success test, so an event that matches both fails the
        // objective.
        if (activeObjective.failReaction != 0 && activeObjective.failsWith(action, dna)) {
            AppLog.logger.info("Object failed: " + activeObjective.id);
            // A failed objective is also marked completed so that advance skips past it.
            activeObjective.completed = true;
            activeObjective.failed = true;
            completedObjective = activeObjective;
            advance(entity);
            save();
            return;
        }
        if (activeObjective.matches(entity, action, dna)) {
            complete(activeObjective, entity);
        }
    }

    public Objective getCurrent() {
        return isSessionActive() ? currentObjective : activeObjective;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSessionActive() {
        return session != null && session.isActive();
    }

    public void save() {
        for (int i = 0, n = objectives.size(); i < n; i++) {
            objectives.get(i).save(prefs);
        }
        prefs.flush();
        AppLog.logger.info("Objectives saved");
    }

    public void setSession(WorldSnapshot session) {
        this.session = session;
        // lastChangeTime moves only when the session's active state actually flips, not on every
        // call.
        if (isSessionActive() != sessionActive) {
            sessionActive = isSessionActive();
            lastChangeTime = System.currentTimeMillis();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Picks the first uncompleted objective in list order, or null when all are done. With an
     * entity, a reaction-12 objective whose deck matches completes at once. Because complete calls
     * advance again, a run of such objectives finishes in one call.
     */
    public void advance(Entity entity) {
        activeObjective = null;
        for (Objective objective : objectives) {
            if (objective.completed) {
                continue;
            }
            activeObjective = objective;
            if (entity != null && objective.reaction == 12 && objective.matchesDeck(entity)) {
                complete(activeObjective, entity);
            }
            break;
        }
        AppLog.logger.info("[ObjectiveManager] Next objective: " + activeObjective);
        lastChangeTime = System.currentTimeMillis();
    }
}
