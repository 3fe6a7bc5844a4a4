/*
 * Describes a one-shot effect: space-separated sound and particle names plus an optional vibration
 * and camera shake. Sounds are picked at random and faded by squared distance from the player;
 * execute plays all four parts, while the emit methods play just sound or just particles.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.sound.Sounds;

public class Effect {
    
    public static final float SOUND_DIST = 49;

    private final int vibrate;
    private final float shake;
	public final String[] sounds;
	public final String[] particles;

    public Effect(String sounds, String particles, int vibrate, int shake) {
        this.vibrate = vibrate;
        // Shake is given in milliseconds and stored in seconds, so 250 becomes 0.25.
        this.shake = shake / 1000f;
        // Names are split on single spaces; a null string leaves the array null, which the play
        // methods skip.
        this.sounds = sounds == null ? null : sounds.split(" ");
        this.particles = particles == null ? null : particles.split(" ");
    }

    public void emitParticles(Entity entity) {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                C.particles.emit(particles[i], entity);
            }
        }
    }

    public void emitSound(Entity entity) {
        if (sounds != null && sounds.length > 0) {
            // MathUtils.random(n) is inclusive of n, so every listed sound can be chosen.
            String sound = sounds[MathUtils.random(sounds.length - 1)];

            float dist2 = entity.pos.dst2(C.player.pos);

            if (dist2 <= 0) {
                Sounds.play(sound, 1);
            } else {
                // Volume falls linearly with squared distance: at dist2 24.5 it is 0.5, and at a
                // distance of 7 units or more (dist2 ≥ 49) nothing plays.
                float volume = (SOUND_DIST - dist2) / SOUND_DIST;

                if (volume > 0) {
                    Sounds.play(sound, volume > 1 ? 1 : volume);
                }
            }
        }
    }

    public void execute(Entity entity) {
        if (sounds != null && sounds.length > 0) {
            String sound = sounds[MathUtils.random(sounds.length - 1)];

            float dist2 = entity.pos.dst2(C.player.pos);

            if (dist2 <= 0) {
                Sounds.play(sound, 1);
            } else {
                float volume = (SOUND_DIST - dist2) / SOUND_DIST;

                if (volume > 0) {
                    Sounds.play(sound, volume > 1 ? 1 : volume);
                }
            }
        }
        
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                C.particles.emit(particles[i], entity);
            }
        }
        
        // Vibration also requires the vibrate setting to be on.
        if (vibrate > 0 && C.settings.vibrate) {
            Gdx.input.vibrate(vibrate);
        }
        
        if (shake > 0) {
            // The camera shake timer is overwritten rather than added to.
            C.cameraShakeTimer = shake;
        }
    }
}
