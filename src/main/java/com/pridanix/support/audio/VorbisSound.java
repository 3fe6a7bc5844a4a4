/*
 * Decodes an Ogg Vorbis asset fully into memory when constructed and plays it by handing the
 * samples to the shared CustomSoundPool. Only one-shot playback is supported: the loop variants
 * return 0, and the per-id setters and the stop methods do nothing.
 */
package com.pridanix.support.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.audio.io.VorbisDecoder;
import com.badlogic.gdx.files.FileHandle;

public class VorbisSound implements Sound {

    private final CustomSoundPool soundPool;
    private short[] samples;

    public VorbisSound(String name, CustomSoundPool soundPool) {
        this.soundPool = soundPool;

        // The bundled asset is copied once to external storage as pridanix/<name>.kft and decoded
        // from there. Later loads reuse the copy.
        FileHandle file = Gdx.files.external("pridanix/" + name + ".kft");
        if (!file.exists()) {
            Gdx.files.internal(name).copyTo(file);
        }

        // All samples are read at once and the decoder is released; they reach the pool without
        // conversion and play at the pool's sample rate and channel setting.
        VorbisDecoder decoder = new VorbisDecoder(file);
        samples = decoder.readAllSamples();
        decoder.dispose();
    }


    @Override
    public void dispose() {
        samples = null;
    }

    /**
     * Returns the pool's player index, or -1 when every player is busy.
     */
    @Override
    public long play() {
        return soundPool.play(samples, 1f);
    }

    @Override
    public long play(float volume) {
        return soundPool.play(samples, volume);
    }

    @Override
    public long loop() {
        return 0;
    }

    @Override
    public long loop(float volume) {
        return 0;
    }

    @Override
    public void setLooping(long id, boolean loop) {
    }

    @Override
    public void setVolume(long id, float volume) {
    }

    @Override
    public void setPitch(long id, float pitch) {
    }

    @Override
    public void setPan(long id, float pan, float volume) {
    }

    /**
     * Pitch and pan are ignored; only the volume is applied.
     */
    @Override
    public long play(float volume, float pitch, float pan) {
        return play(volume);
    }

    @Override
    public long loop(float volume, float pitch, float pan) {
        return 0;
    }

    @Override
    public void stop() {
    }

    @Override
    public void stop(long id) {
    }
}
