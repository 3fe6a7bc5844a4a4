/*
 * Keeps player preferences in fields and copies them to and from the libGDX preferences store.
 * load must run before save, because load obtains the Preferences object that save writes through.
 * Each setting is stored under a short key, mostly matching the field name (sound and music
 * differ). zoom has no key, so it keeps its declared default of 1.1 on every run.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import log.AppLog;

/**
 * Player settings stored in the "pridanix.settings" preferences.
 */
public class GameSettings {

    public float lastCraft;
    public boolean securedHost = false;
    public boolean soundEnabled = true, musicEnabled = true, vibrate = true;
    public boolean firstTimePlaying = true;
    public boolean joyPad = true;
    public boolean joyPadLeft = true;
    public boolean objectives = true;
    public float zoom = 1.1f;

    private Preferences prefs;

    /**
     * Each read falls back to the field's current value, so a key that is absent leaves the
     * declared default in place.
     */
    public void load() {
        prefs = Gdx.app.getPreferences("pridanix.settings");
        securedHost = prefs.getBoolean("securedHost", securedHost);
        soundEnabled = prefs.getBoolean("sound", soundEnabled);
        musicEnabled = prefs.getBoolean("music", musicEnabled);
        vibrate = prefs.getBoolean("vibrate", vibrate);
        joyPad = prefs.getBoolean("joyPad", joyPad);
        joyPadLeft = prefs.getBoolean("joyPadLeft", joyPadLeft);
        objectives = prefs.getBoolean("objectives", objectives);
        firstTimePlaying = prefs.getBoolean("firstTimePlaying", firstTimePlaying);
        lastCraft = prefs.getFloat("lastCraft", lastCraft);
        AppLog.logger.debug("Loaded " + this);
    }

    /**
     * Writes the same keys that load reads; flush then commits them to storage.
     */
    public void save() {
        prefs.putBoolean("securedHost", securedHost);
        prefs.putBoolean("sound", soundEnabled);
        prefs.putBoolean("music", musicEnabled);
        prefs.putBoolean("vibrate", vibrate);
        prefs.putBoolean("firstTimePlaying", firstTimePlaying);
        prefs.putBoolean("joyPad", joyPad);
        prefs.putBoolean("joyPadLeft", joyPadLeft);
        prefs.putBoolean("objectives", objectives);
        prefs.putFloat("lastCraft", lastCraft);
        prefs.flush();
        AppLog.logger.debug("Saved " + this);
    }

    /**
     * securedHost and joyPadLeft are left out of this text.
     */
    @Override
    public String toString() {
        return "GameSettings{" +
                "soundEnabled=" + soundEnabled +
                ", musicEnabled=" + musicEnabled +
                ", vibrate=" + vibrate +
                ", firstTimePlaying=" + firstTimePlaying +
                ", joyPad=" + joyPad +
                ", objectives=" + objectives +
                ", zoom=" + zoom +
                ", lastCraft=" + lastCraft +
                '}';
    }
}
