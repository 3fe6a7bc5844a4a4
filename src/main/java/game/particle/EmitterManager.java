/*
 * Keeps named particle emitters and updates each one once per frame. addEmitter stores into the
 * map, where a repeated name replaces the old emitter, then rebuilds the array that update loops
 * over, so update never iterates the map.
 */
package game.particle;

import app.game.CharacterActor;
import app.world.render.WorldRenderer;
import particles.ParticleBatch;

import java.util.HashMap;
import java.util.Map;

public class EmitterManager {
	private final Map<String, ParticleEmitter> emitters = new HashMap<>();
	private ParticleEmitter[] emitterArray = new ParticleEmitter[0];

	public void addEmitter(String string, ParticleEmitter emitter) {
		this.emitters.put(string, emitter);
		emitterArray = emitters.values().toArray(new ParticleEmitter[0]);
	}

	public void update(float deltaTime, CharacterActor player, WorldRenderer worldRenderer, ParticleBatch particleBatch) {
		for (ParticleEmitter emitter : emitterArray) {
			emitter.updateAndRender(deltaTime, player, worldRenderer, particleBatch);
		}
	}
}
