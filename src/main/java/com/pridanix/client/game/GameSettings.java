package com.pridanix.client.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Holds user options stored in the "pridanix.settings" preferences; the field initialisers are
 * the defaults on first run.
 */
public class GameSettings {
	private Preferences preferences;
	
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean vibrate = true;
	public boolean firstTimePlaying = true;
	public float zoom = 1.1f;
	public String host = "localhost";
	
	/**
	 * Must run before save, since only this sets preferences. Missing keys keep the current field
	 * values.
	 */
	public void load () {
		preferences = Gdx.app.getPreferences("pridanix.settings");
		soundEnabled = preferences.getBoolean("sound", soundEnabled);
		musicEnabled = preferences.getBoolean("music", musicEnabled);
		vibrate = preferences.getBoolean("vibrate", vibrate);
		firstTimePlaying = preferences.getBoolean("firstTimePlaying", firstTimePlaying);
		host = preferences.getString("host", host);
	}
	
	public void save () {
		preferences.putBoolean("sound", soundEnabled);
		preferences.putBoolean("music", musicEnabled);
		preferences.putBoolean("vibrate", vibrate);
		preferences.putBoolean("firstTimePlaying", firstTimePlaying);
		preferences.putString("host", host);
		// Writes are not persisted until flush.
		preferences.flush();
	}
}
