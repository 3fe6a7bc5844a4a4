/*
 * Keeps a fixed set of players and a thread pool of the same size, handing each play request to
 * the first idle player and running it on a pool thread.
 */
package com.pridanix.support.audio;

import com.badlogic.gdx.utils.Disposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomSoundPool implements Disposable {

    private ExecutorService service;
    private CustomSoundPlayer[] available;

    public CustomSoundPool() {
        // Defaults are 44100 Hz mono output with 16 players.
        this(44100, true, 16);
    }

    public CustomSoundPool(int sampleRate, boolean mono, int playerCount) {
        service = Executors.newFixedThreadPool(playerCount);

        available = new CustomSoundPlayer[playerCount];

        for (int i = 0; i < available.length; i++) {
            available[i] = new CustomSoundPlayer(sampleRate, mono);
        }
    }

    @Override
    public void dispose() {
        for (int i = 0; i < available.length; i++) {
            available[i].dispose();
        }

        service.shutdown();
    }

    /**
     * prepare marks the player busy before it is submitted, so the next call skips it. Returns the
     * player index as the sound id, or -1 when all players are busy and the clip is dropped.
     */
    protected long play(short[] samples, float volume) {
        for (int i = 0; i < available.length; i++) {
            final CustomSoundPlayer player = available[i];

            if (!player.isPlaying) {
                player.prepare(samples, volume);
                service.execute(player);
                return i;
            }
        }

        return -1L;
    }
}
