package com.pridanix.client.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.UUID;

/**
 * Holds user options stored in the "pridanix.settings" preferences; the field initialisers are
 * the defaults on first run.
 */
public class GameSettings {
	private Preferences preferences;
	
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean vibrate = true;
	public boolean lowEndMode = false;
	public boolean firstTimePlaying = true;
	public float zoom = 1.1f;
	public String host = "localhost";
	/**
	 * Sent when joining a game, so the server gives this installation its own character back.
	 */
	public String token = UUID.randomUUID().toString();
	
	/**
	 * Must run before save, since only this sets preferences. Missing keys keep the current field
	 * values.
	 */
	public void load () {
		preferences = Gdx.app.getPreferences("pridanix.settings");
		soundEnabled = preferences.getBoolean("sound", soundEnabled);
		musicEnabled = preferences.getBoolean("music", musicEnabled);
		vibrate = preferences.getBoolean("vibrate", vibrate);
		lowEndMode = preferences.getBoolean("lowEndMode", lowEndMode);
		firstTimePlaying = preferences.getBoolean("firstTimePlaying", firstTimePlaying);
		host = preferences.getString("host", host);
		token = preferences.getString("token", token);
	}
	
	public void save () {
		preferences.putBoolean("sound", soundEnabled);
		preferences.putBoolean("music", musicEnabled);
		preferences.putBoolean("vibrate", vibrate);
		preferences.putBoolean("lowEndMode", lowEndMode);
		preferences.putBoolean("firstTimePlaying", firstTimePlaying);
		preferences.putString("host", host);
		preferences.putString("token", token);
		// Writes are not persisted until flush.
		preferences.flush();
	}
}
