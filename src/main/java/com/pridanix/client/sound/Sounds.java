/*
 * Static registry and player for sound effects and looping music. loadFromGameXML reads the
 * "sounds" and "musics" entries of the game XML into maps keyed by id. Sound effects are wrapped
 * in SoundHolder and load on first play, while each Music is created immediately. playMusic
 * cross-fades: the new track starts at volume zero, the previously playing one becomes
 * fadingMusic, and update, called each frame with the elapsed delta, ramps both volumes and stops
 * tracks when a fade ends. A dispose request made before loading has finished is recorded and
 * carried out after loading.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;

import fabrica.ge.Ge;

import java.util.HashMap;
import java.util.Map;

/**
 * Sound effects and music.
 */
public class Sounds
{
    /**
     * Ids used by the convenience play methods; they only sound if the game XML declares the same
     * ids.
     */
    private static final String ACHIEVEMENT = "Objective";
    private static final String CLICK = "Click";
    public static final String DENIED = "Denied1";
    /**
     * Fade rates in volume level per unit of delta: a full fade-in from 0 to 1 takes 4 units, a
     * full fade-out 5.
     */
    private static final float FADE_OUT_SPEED = 0.2f;
    private static final float FADE_SPEED = 0.25f;
    public static final String INTRO_MUSIC = "Intro";
    private static final String LONG_PRESS = "LongPress";
    public static final String MENU_MUSIC = "Menu";
    /**
     * Every volume set by update is scaled by this, so a fully faded-in track plays at 0.2.
     */
    private static final float MUSIC_VOLUME = 0.2f;

    private static Music currentMusic;
    /**
     * Fade level of currentMusic from 0 to 1, before scaling by MUSIC_VOLUME.
     */
    private static float currentMusicVolume;
    /**
     * Set when dispose is called before loading completes; loadFromGameXML then disposes once
     * loading is done.
     */
    private static boolean disposing;
    /**
     * Previous track being faded out while currentMusic fades in.
     */
    private static Music fadingMusic;
    private static boolean loaded;
    private static Map<String, Music> musics;
    /**
     * 1 while fading in, -1 while fading out, 0 when steady; update acts on it.
     */
    private static int musicFadeDirection = 0;
    public static SoundManager soundManager;
    private static Map<String, SoundHolder> sounds;

    /**
     * Ids already present are skipped, and new music loops by default. musics must already exist,
     * so create has to run first; addSound runs it when the sound map is missing.
     */
    public static void addMusic(String id, String name)
    {
        if (musics.containsKey(id))
        {
            return;
        }

        Music music = Gdx.audio.newMusic(C.internal(name));
        music.setLooping(true);
        musics.put(id, music);
    }

    /**
     * Creates the default manager and the maps on first use; an id that is already registered
     * keeps its first file name.
     */
    public static void addSound(String id, String name)
    {
        if (soundManager == null)
        {
            soundManager = new GdxSoundManager();
        }

        if (sounds == null)
        {
            create();
        }

        if (!sounds.containsKey(id))
        {
            sounds.put(id, new SoundHolder(name));
        }
    }

    /**
     * Existing maps are kept, so registered entries survive; only the load and dispose flags are
     * reset.
     */
    public static void create()
    {
        if (sounds == null)
        {
            sounds = new HashMap<String, SoundHolder>();
        }
        if (musics == null)
        {
            musics = new HashMap<String, Music>();
        }

        loaded = false;
        disposing = false;
    }

    public static void dispose()
    {
        Ge.log.v("Disposing sounds...");

        // Disposal is postponed until loading finishes; if no load ever runs, nothing is released
        // until loadFromGameXML does.
        if (!loaded)
        {
            disposing = true;
        }
        else
        {
            // A failure while releasing is logged, and the references below are still cleared
            // afterwards.
            try
            {
                if (soundManager != null)
                {
                    soundManager.dispose();
                }

                if (sounds != null)
                {
                    for (SoundHolder sound : sounds.values())
                    {
                        sound.dispose();
                    }
                }
                if (musics != null)
                {
                    for (Music music : musics.values())
                    {
                        music.stop();
                        music.dispose();
                    }
                    musics.clear();
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                Ge.log.e("Issue disposing sounds", e);
            }

            // play, addMusic and playMusic dereference these maps, so create must run again before
            // audio is used further.
            sounds = null;
            musics = null;
            currentMusic = null;
            fadingMusic = null;

            loaded = false;
            disposing = false;

            Ge.log.v("Disposed sounds");
        }
    }

    /**
     * loaded is reset so loadFromGameXml runs even after an earlier load; a disposal requested in
     * the meantime runs afterwards. Errors are logged and reported through the device error
     * handler, not thrown.
     */
    public static void loadFromGameXML()
    {
        loaded = false;
        try
        {
            loadFromGameXml(C.gameXML);
            if (disposing)
            {
                dispose();
            }
        }
        catch (Throwable e)
        {
            Ge.log.e("Unable to load sounds", e);
            C.events.onDeviceError("Unable to load assets, please try reinstalling", e);
        }
    }

    /**
     * Does nothing once loaded is true. Expects both a "sounds" and a "musics" child, and each of
     * their children's id and src attributes becomes a map entry; a missing element makes
     * getChildByName return null and the loop throw.
     */
    public static void loadFromGameXml(XmlReader.Element game)
    {
        if (!loaded)
        {
            Ge.log.v("Loading sounds...");
            XmlReader.Element xmlSounds = game.getChildByName("sounds");
            for (int i = 0; i < xmlSounds.getChildCount(); i++)
            {
                XmlReader.Element xmlSound = xmlSounds.getChild(i);
                addSound(xmlSound.getAttribute("id"), xmlSound.getAttribute("src"));
            }

            Ge.log.v("Loading music...");
            XmlReader.Element xmlMusics = game.getChildByName("musics");
            for (int i = 0; i < xmlMusics.getChildCount(); i++)
            {
                XmlReader.Element xmlMusic = xmlMusics.getChild(i);
                addMusic(xmlMusic.getAttribute("id"), xmlMusic.getAttribute("src"));
            }

            // Set only after both loops succeed, so a failure leaves loaded false.
            loaded = true;
            Ge.log.v("Loaded audio");
        }
    }

    /**
     * Relies on soundManager, which addSound creates; SoundHolder calls this on its first play.
     */
    public static Sound loadSound(String name)
    {
        return soundManager.newSound(name);
    }

    /**
     * On failure the current track is dropped so later calls do not touch it again.
     */
    public static void pauseMusic()
    {
        try
        {
            if (currentMusic != null)
            {
                currentMusic.pause();
            }
        }
        catch (Throwable e)
        {
            currentMusic = null;
            Ge.log.e("Sounds.pauseMusic() error", e);
        }
    }

    /**
     * Silent when sound is disabled or the id is unknown; SoundHolder applies the rate limit.
     */
    public static void play(String id)
    {
        if (C.settings.soundEnabled)
        {
            SoundHolder soundHolder = sounds.get(id);

            if (soundHolder != null)
            {
                soundHolder.play();
            }
        }
    }

    public static void play(String id, float volume)
    {
        if (C.settings.soundEnabled)
        {
            SoundHolder soundHolder = sounds.get(id);

            if (soundHolder != null)
            {
                soundHolder.play(volume);
            }
        }
    }

    public static void playAchievement()
    {
        play(ACHIEVEMENT);
    }

    public static void playClick()
    {
        play(CLICK);
    }

    public static void playLongPress()
    {
        play(LONG_PRESS);
    }

    /**
     * Loops by default.
     */
    public static void playMusic(String id)
    {
        playMusic(id, true);
    }

    public static void playMusic(String id, boolean looping)
    {
        boolean enabled = C.settings.musicEnabled;
        try
        {
            if (enabled)
            {
                Music music = musics.get(id);

                if (music == null)
                {
                    Ge.log.e("Music not found: " + id);
                }
                else
                {
                    // Requesting the current track only restarts it if it has stopped, keeping its
                    // fade level; the fade-in below then raises it back to full.
                    if (music == currentMusic)
                    {
                        if (!currentMusic.isPlaying())
                        {
                            currentMusic.setLooping(looping);
                            currentMusic.play();
                        }
                    }
                    else
                    {
                        if (currentMusic != null && currentMusic.isPlaying())
                        {
                            // A track still fading out from an earlier switch is cut off, so at
                            // most two tracks are audible.
                            if (fadingMusic != null)
                            {
                                fadingMusic.stop();
                            }
                            fadingMusic = currentMusic;
                        }
                        currentMusic = music;
                        currentMusic.setLooping(looping);
                        currentMusic.play();
                        // Volume is zeroed right after play so update can fade it in from silence.
                        currentMusic.setVolume(0);
                        currentMusicVolume = 0;
                    }
                    musicFadeDirection = 1;
                }
            }
        }
        catch (Throwable t)
        {
            currentMusic = null;
            fadingMusic = null;
            Ge.log.e("Sounds.playMusic(" + id + ") error", t);
        }
    }

    /**
     * Plays outside the cross-fade tracking: currentMusic is untouched, the volume is not scaled
     * by MUSIC_VOLUME, and looping is switched off on the shared Music. An unknown id throws
     * inside the try and is only logged.
     */
    public static void playMusicOnce(String id, float volume)
    {
        if (C.settings.musicEnabled)
        {
            try
            {
                Music music = musics.get(id);
                music.setLooping(false);
                music.setVolume(volume);
                music.play();
            }
            catch (Throwable t)
            {
                Ge.log.e("Sounds.playMusicOnce(" + id + ") error", t);
            }
        }
    }

    /**
     * Restarts the current track after pauseMusic; on failure the track is dropped.
     */
    public static void resumeMusic()
    {
        try
        {
            if (currentMusic != null)
            {
                currentMusic.play();
            }
        }
        catch (Throwable e)
        {
            currentMusic = null;
            Ge.log.e("Sounds.pauseMusic() error", e);
        }
    }

    /**
     * Stops every effect and every track without changing currentMusic or the fade state.
     */
    public static void stopAll()
    {
        if (sounds != null)
        {
            for (SoundHolder soundHolder : sounds.values())
            {
                soundHolder.stop();
            }
        }
        if (musics != null)
        {
            for (Music music : musics.values())
            {
                music.stop();
            }
        }
    }

    /**
     * With fade, update lowers the volume and stops the track once the level drops below zero;
     * without it, the track stops at once.
     */
    public static void stopMusic(boolean fade)
    {
        try
        {
            if (currentMusic != null)
            {
                if (fade)
                {
                    musicFadeDirection = -1;
                }
                else
                {
                    currentMusic.stop();
                }
            }
        }
        catch (Throwable e)
        {
            currentMusic = null;
            Ge.log.e("Sounds.stopMusic() error", e);
        }
    }

    /**
     * Call once per frame. Example with delta 0.5: a fade-in raises the level by 0.125, reaching 1
     * after 8 calls, and the outgoing track gets (1 - level) × 0.2.
     */
    public static void update(float delta)
    {
        if (C.settings.soundEnabled)
        {
            // The clock advances only while sound is enabled, so SoundHolder throttling sees a
            // frozen time otherwise.
            SoundHolder.CURRENT_TIME = System.currentTimeMillis();
        }

        boolean enabled = C.settings.musicEnabled;
        try
        {
            if (enabled)
            {
                if (musicFadeDirection > 0)
                {
                    currentMusicVolume += FADE_SPEED * delta;
                    // When the fade-in completes, the level is clamped to 1, fading stops, and the
                    // outgoing track is stopped and released.
                    if (currentMusicVolume >= 1)
                    {
                        currentMusicVolume = 1;
                        currentMusic.setVolume(currentMusicVolume * MUSIC_VOLUME);
                        musicFadeDirection = 0;
                        if (fadingMusic != null)
                        {
                            fadingMusic.stop();
                            fadingMusic = null;
                        }
                    }
                    else if (fadingMusic != null)
                    {
                        // Mirrors the incoming level: at 0.25 the new track plays at 0.05 and the
                        // old one at 0.15.
                        fadingMusic.setVolume((1 - currentMusicVolume) * MUSIC_VOLUME);
                    }
                    if (currentMusic != null)
                    {
                        currentMusic.setVolume(currentMusicVolume * MUSIC_VOLUME);
                    }
                }
                else if (musicFadeDirection < 0)
                {
                    currentMusicVolume -= delta * FADE_OUT_SPEED;
                    // Example: level 0.1 with delta 1 drops to -0.1, so the track stops and the
                    // level is reset to 0.
                    if (currentMusicVolume < 0)
                    {
                        musicFadeDirection = 0;
                        currentMusicVolume = 0;
                        currentMusic.stop();
                    }
                    else
                    {
                        currentMusic.setVolume(currentMusicVolume * MUSIC_VOLUME);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Both tracks are cleared so a failing Music is not touched again, and the next
            // playMusic starts fresh.
            currentMusic = null;
            fadingMusic = null;
            Ge.log.e("Sounds.update() error", t);
            t.printStackTrace();
        }
    }
}
