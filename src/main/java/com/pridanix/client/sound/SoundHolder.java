/*
 * Lazily loads one sound effect and throttles how often it plays. The first play request loads the
 * Sound through Sounds.loadSound and plays it on a background thread after a 200 ms sleep. Later
 * requests play only when the shared CURRENT_TIME clock, which Sounds.update sets, has moved more
 * than INTERVAL_TIME past lastPlayedTime. stop resets lastPlayedTime so the next request passes
 * the throttle at once.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

public class SoundHolder implements Disposable
{
    /**
     * Shared millisecond clock for every holder, written by Sounds.update from
     * System.currentTimeMillis while sound is enabled.
     */
    public static long CURRENT_TIME;

    /**
     * Minimum gap in milliseconds between plays: with CURRENT_TIME 1000 and lastPlayedTime 950 the
     * gap is 50, so the play is skipped.
     */
    private static final float INTERVAL_TIME = 100;

    private final String soundFilename;
    /**
     * Set before loading, so the load and the delayed first play happen once per holder.
     */
    private boolean initialized = false;

    public long lastPlayedTime;
    public Sound sound;

    public SoundHolder(String soundFilename)
    {
        this.soundFilename = soundFilename;
    }

    @Override
    public void dispose()
    {
        // sound stays null until the first play, so a holder that never played has nothing to
        // release.
        if (sound != null)
        {
            sound.dispose();
        }
    }

    public void play()
    {
        if (!initialized)
        {
            initialized = true;
            sound = Sounds.loadSound(soundFilename);

            // Give the freshly loaded sound some time before the first play
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        ;
                    }
                    sound.play();
                }
            }.start();
        }
        else if (CURRENT_TIME - lastPlayedTime > INTERVAL_TIME)
        {
            lastPlayedTime = CURRENT_TIME;
            sound.play();
        }
    }

    /**
     * Same flow as play(), but the volume is passed to the Sound; it is final so the anonymous
     * thread can capture it.
     */
    public void play(final float volume)
    {
        if (!initialized)
        {
            initialized = true;
            sound = Sounds.loadSound(soundFilename);

            // Give the freshly loaded sound some time before the first play
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        ;
                    }
                    sound.play(volume);
                }
            }.start();
        }
        else if (CURRENT_TIME - lastPlayedTime > INTERVAL_TIME)
        {
            lastPlayedTime = CURRENT_TIME;
            sound.play(volume);
        }
    }

    public void stop()
    {
        // Zeroing the timestamp lets the next play pass the interval check immediately.
        lastPlayedTime = 0;
        if (sound != null)
        {
            sound.stop();
        }
    }
}
