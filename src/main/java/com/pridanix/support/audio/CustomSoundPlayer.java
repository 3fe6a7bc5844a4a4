/*
 * Plays one block of 16-bit PCM samples through a streaming AudioTrack. prepare stores the
 * samples, sets the volume, marks the player busy and starts the track; run, executed on a pool
 * thread, then writes the samples and stops. The pool reads isPlaying to pick idle players, so
 * prepare must come before run.
 */
package com.pridanix.support.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.badlogic.gdx.utils.Disposable;

public class CustomSoundPlayer implements Disposable, Runnable {

    public boolean isPlaying;

    private AudioTrack track;
    private short[] samples;

    public CustomSoundPlayer(int sampleRate, boolean mono) {
        final int channels = mono ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        final int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    public void dispose() {
        track.release();
    }

    /**
     * Ignored while a clip is still playing, so a busy player keeps its current samples.
     */
    public void prepare(short[] samples, float volume) {
        if (!isPlaying) {
            this.samples = samples;
            track.setStereoVolume(volume, volume);
            isPlaying = true;
            track.play();
        }
    }

    @Override
    public void run() {
        if (isPlaying) {
            int written = 0;

            // write may accept fewer samples than asked, so the loop advances by the returned
            // count until all are written; a negative result is an error and frees the player
            // without stopping the track.
            while (written != samples.length) {
                final int result = track.write(samples, written, samples.length - written);
                if (result < 0) {
                    isPlaying = false;
                    return;
                }
                written += result;
            }

            isPlaying = false;
            track.stop();
        }
    }
}
