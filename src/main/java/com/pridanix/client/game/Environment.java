/*
 * Picks ambient music, one-shot sounds and screen effects from the world state on each update
 * call. Roughly every rate seconds it maps world time and the wave flag to a DAY, NIGHT or WAVE
 * event. On a change, or when resumed is set, it switches music using the emissions registered by
 * addEmission. Separately it plays a random sound of the current emission every 15 to 30 seconds,
 * moves desaturation toward 0.65 during waves, and pulses warning while the player's life or
 * stamina is below the danger level.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.sound.Sounds;

import fabrica.ge.Ge;

import java.util.HashMap;
import java.util.Map;

public class Environment {

	public class Emission {
		final String[] sounds;
		final String music;

		public Emission(String[] sounds, String music) {
			this.sounds = sounds;
			this.music = music;
		}
	}

	public static final String DAY = "DAY";
	public static final String NIGHT = "NIGHT";
	public static final String WAVE = "WAVE";
	static final float SIX_HOURS = 360f;

	public final float rate = 2f;
	/**
	 * Starts equal to rate and the test is strictly greater, so the first update only adds delta
	 * and the event is first chosen on the second update.
	 */
	private float rateTimer = rate;

	public float warning;
	public float lowLifeEffectTime;

	public float desaturation;

	public final Map<String, Emission> emissions = new HashMap<String, Environment.Emission>();
	private Emission emission;

	private float nextSoundTimer = MathUtils.random(15f, 30f);
	private String event;

	public boolean resumed;

	static final float MIN_RATE = 15f;
	static final float MAX_RATE = 30f;

	public void addEmission(String onEvent, String sounds, String music) {
		// Keys are upper-cased so that an "on" value of "day" in the XML matches DAY.
		String[] splited = sounds == null ? null : sounds.split(" ");
		emissions.put(onEvent.toUpperCase(), new Emission(splited, music));
	}

	public void update(float delta) {
		if (rateTimer > rate) {
			// t counts six-hour blocks of 360 time units. For example, time 500 gives t ≈ 1.39,
			// which is DAY; DAY covers 0.8 ≤ t < 3, and everything else is NIGHT.
			float t = C.vision.worldState.time / SIX_HOURS;

			String newEvent;

			if (t < 0.8f) {
				newEvent = NIGHT;
			} else if (t < 1f) {
				newEvent = DAY;
			} else if (t < 2f) {
				newEvent = DAY;
			} else if (t < 3f) {
				newEvent = DAY;
			} else if (t < 3.2f) {
				newEvent = NIGHT;
			} else {
				newEvent = NIGHT;
			}

			if (C.vision.worldState.wave) {
				newEvent = WAVE;
			}

			if (!newEvent.equals(event) || resumed) {
				Ge.log.v("Environment changed to " + newEvent + " resumed="
						+ resumed);
				resumed = false;
				emission = emissions.get(newEvent);

				boolean isTransition = WAVE.equals(newEvent);

				// Entering WAVE starts its music with true. Leaving WAVE stops the music even when
				// the new event has a track, and that track starts only on a later change or after
				// resumed is set.
				if (emission == null || emission.music == null) {
					Sounds.stopMusic(true);
				} else if (isTransition) {
					Sounds.playMusic(emission.music, true);
				} else if (WAVE.equals(event)) {
					Sounds.stopMusic(true);
				} else {
					Sounds.playMusic(emission.music, false);
				}

				event = newEvent;
			}

			// restart
			rateTimer = 0f;
		} else {
			rateTimer += delta;
		}

		if (nextSoundTimer < 0) {
			// restart
			nextSoundTimer = MathUtils.random(MIN_RATE, MAX_RATE);

			if (emission != null && emission.sounds != null) {
				int i = MathUtils.random((emission.sounds.length - 1));
				float vol = MathUtils.random(0.7f, 1f);
				Sounds.playMusicOnce(emission.sounds[i], vol);
			}
		} else {
			nextSoundTimer -= delta;
		}

		// desaturation grows while a wave is active and fades otherwise
		if (C.vision.worldState.wave) {
			desaturation += delta * 0.25f;

			if (desaturation > 0.65f) {
				desaturation = 0.65f;
			}
		} else {
			desaturation -= delta * 0.25f;

			if (desaturation < 0f) {
				desaturation = 0f;
			}
		}

		if (C.player.life < Entity.DANGER_LIFE_LEVEL
				|| C.player.stamina < Entity.DANGER_LIFE_LEVEL) {
			lowLifeEffectTime += delta;
			// sin(πt)·0.5+0.5 swings between 0 and 1 every 2 seconds; at t = 0.5 it is 1. After
			// recovery, warning falls by 0.5 per second and the phase resets when it reaches 0.
			warning = MathUtils.sin(lowLifeEffectTime * MathUtils.PI) * 0.5f + 0.5f;
		} else {
			if (warning > 0) {
				warning -= delta * 0.5f;
				if (warning < 0) {
					warning = 0;
					lowLifeEffectTime = 0;
				}
			}
		}
	}
}
