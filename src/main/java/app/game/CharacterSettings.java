/*
 * Holds the chosen DNA id, name and ten skin indices for the played character, backed by a
 * preferences store. load must run first, because it opens prefs, which loadSkins and save use.
 * save writes the same "char_" keys that load and loadSkins read, flushes, and stamps lastSaved.
 * applyTo copies the settings onto an entity.
 */
package app.game;

import y0.p_2;

import app.state.AppearanceState;

/**
 * Stores persistent settings for the currently played character.
 */
public class CharacterSettings {
    private p_2 prefs;

    /**
     * -1 means no DNA has been chosen yet; applyTo replaces it with the id the entity's DNA
     * resolved to.
     */
    public int dnaId = -1;
    public String name = "";
    public long lastSaved;

    // Selected skin per slot
    public final AppearanceState skins = new AppearanceState();

    // Applies the saved character settings to the given entity
    public void applyTo(game.entity.Entity entity) {
        // The DNA id and name come from the global game.Game.characterSettings, while the
        // appearance comes from this instance's skins.
        app.state.DnaState dnaState = entity.dnaState;
        CharacterSettings settings = game.Game.characterSettings;
        dnaState.dna = e8.DnaRegistry.resolve(settings.dnaId, dnaState.dna);
        app.state.DnaState updatedDna = entity.dnaState;
        updatedDna.set(updatedDna);
        if (settings.dnaId < 0) {
            settings.dnaId = entity.dnaState.dna.id;
        }
        app.state.NameState nameState = entity.nameState;
        nameState.name = settings.name;
        nameState.set(nameState);
        entity.appearance.set(skins);
    }

    // Load settings
    public void load() {
        prefs = y0.i_2.a.w("pridanix.settings");
        this.dnaId = prefs.a("char_dnaId", dnaId);

        this.name = prefs.getString("char_name", game.Game.platform.getDefaultName());
        this.loadSkins();
    }

    // Picks a random variant as the default for each skin slot
    public void loadSkins() {
        // Each of the ten slots computes a default of h1.f_2.l(0, count - 1) over the slot's
        // variants, or 0 when the slot is missing or empty. Example: four variants give l(0, 3).
        // That default goes to prefs.a with "char_skin_i", and the result is narrowed to short.
        for (int i = 0; i < 10; i++) {
            app.render.SkinSlot socket = game.Game.assets.skins.getSlot(i);
            int no;
            int skin;
            if (socket != null && (no = socket.variants.n) > 0) {
                no--;
                skin = h1.f_2.l(0, no);
            } else {
                skin = 0;
            }
            skins.parts[i] = (short) prefs.a("char_skin_" + i, skin);
        }
    }

    // save current settings
    public void save() {
        prefs.b("char_dnaId", dnaId);
        prefs.putString("char_name", name);

        for (int i = 0; i < 10; i++) {
            prefs.b("char_skin_" + i, skins.parts[i]);
        }

        prefs.flush();

        lastSaved = System.currentTimeMillis();
    }
}
