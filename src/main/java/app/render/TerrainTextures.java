/*
 * Loads the terrain ground textures into a shared array, plus separate water and light textures,
 * sets their wrap and filter modes, and frees them in dispose. The five ground textures occupy
 * positions 0 to 4 in the order wet sand, sand, dirt, grass, snow.
 */
package app.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

public class TerrainTextures {

	public static Texture
		grassTexture,
		dirtTexture,
		sandTexture,
		wetSandTexture,
		waterTexture,
		snowTexture,
		lightTexture;

	public static final Array<Texture> textures = new Array<>();

	public static void load () {

		// Clearing first keeps a repeated load at exactly five entries.
		textures.clear();
		textures.add(new Texture(Gdx.files.internal("data/terrain/wet-sand.jpeg")));

		textures.add(new Texture(Gdx.files.internal("data/terrain/sand.jpeg")));
		textures.add(new Texture(Gdx.files.internal("data/terrain/dirt.jpeg")));
		textures.add(new Texture(Gdx.files.internal("data/terrain/grass.jpeg")));
		textures.add(new Texture(Gdx.files.internal("data/terrain/snow.jpeg")));

		for (final Texture texture : textures) {
			// Repeat wrapping lets coordinates outside 0..1 tile the image, and linear filtering
			// smooths it when scaled.
			texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}

		waterTexture = new Texture(Gdx.files.internal("data/terrain/water.jpeg"));
		waterTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		waterTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		lightTexture = new Texture(Gdx.files.internal("data/terrain/light.png"));
		// setFilter takes the minification filter first, so the light texture uses nearest when
		// shrunk and linear when enlarged.
		lightTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
	}

	/**
	 * Returns null so a caller can free a texture and clear its field in one assignment.
	 */
	private static Texture disposeTexture (Texture texture) {

		if (texture != null) {
			texture.dispose();
		}
		return null;
	}

	/**
	 * The array's textures are disposed but stay in the array until the next load clears it.
	 */
	public static void dispose () {

		for (final Texture texture : textures) {
			disposeTexture(texture);
		}
		sandTexture = disposeTexture(sandTexture);
		wetSandTexture = disposeTexture(dirtTexture);
		dirtTexture = disposeTexture(dirtTexture);
		grassTexture = disposeTexture(grassTexture);
		snowTexture = disposeTexture(snowTexture);
		lightTexture = disposeTexture(lightTexture);
		waterTexture = disposeTexture(waterTexture);
	}
}
