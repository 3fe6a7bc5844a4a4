/*
 * Declares creation of libGDX Sound objects by file name, plus disposal.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.audio.Sound;

public interface SoundManager {
	
	void dispose();
	Sound newSound(String filename);
}
