/*
 * Holds one shared TextureAtlas loaded from the default sprite atlas asset. dispose frees it and
 * clears the reference, so a second dispose does nothing.
 */
package app.render;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import game.GameManager;

public class SpriteAtlas {

	public static TextureAtlas atlas;

	public static void load () {

		atlas = new TextureAtlas(GameManager.loadAsset("data/sprites/DefaultSprites.atlas"));
	}

	public static void dispose () {

		if (atlas != null) {

			atlas.dispose();
			atlas = null;
		}
	}
}
