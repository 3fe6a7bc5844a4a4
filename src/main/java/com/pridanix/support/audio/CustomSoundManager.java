/*
 * Creates sounds that share one lazily built CustomSoundPool; dispose releases that pool and
 * clears the field, so the next newSound call builds a fresh one.
 */
package com.pridanix.support.audio;

import android.util.Log;

import com.badlogic.gdx.audio.Sound;
import com.pridanix.client.sound.SoundManager;

public class CustomSoundManager implements SoundManager {

    private CustomSoundPool soundPool;

    @Override
    public void dispose() {
        if (soundPool != null) {
            soundPool.dispose();
            soundPool = null;
            Log.v("CustomSoundPool", "SoundPool disposed");
        }
    }

    @Override
    public Sound newSound(String name) {
        if (soundPool == null) {
            soundPool = new CustomSoundPool();
            Log.v("CustomSoundPool", "SoundPool create");
        }
        return new VorbisSound(name, soundPool);
    }
}
