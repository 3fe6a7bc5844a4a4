/*
 * Animates a cast entity by cycling a strip of sprite frames loaded after setup, then mirrors it
 * by its angle. A single-frame strip is shown statically.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class CastController extends EntityControllerAdapter {

	private Sprite[] frames;

	@Override
	protected void afterSetup() {
		frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
	}

	@Override
	public void update(Entity entity, float delta) {
		common(entity, delta);

		if (frameCount == 1) {
			entity.sprite = frames[0];
		} else {
			entity.frameTime += delta;

			// The frame advances once frameTime exceeds frameRate and wraps modulo frameCount;
			// with four frames, frame 3 is followed by 0.
			if (entity.frameTime > frameRate) {
				entity.frameTime = 0;
				entity.frame = (entity.frame + 1) % frameCount;
			}

			entity.sprite = frames[entity.frame];
		}

		flipByAngle(entity.scale, entity.angle);
	}
}
