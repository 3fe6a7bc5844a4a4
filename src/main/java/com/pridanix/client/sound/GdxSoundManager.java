/*
 * Creates libgdx Sound objects from paths resolved through C.internal; dispose does nothing, so
 * the caller owns and disposes each returned Sound.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.pridanix.client.C;

/**
 * Libgdx implementation of {@link SoundManager}
 */
public class GdxSoundManager implements SoundManager
{
    @Override
    public void dispose()
    {
    }

    @Override
    public Sound newSound(String path)
    {
        return Gdx.audio.newSound(C.internal(path));
    }
}
