/*
 * Loads the terrain ground textures and a light texture from internal files into static fields;
 * the five ground textures use repeat wrapping so they tile across the terrain, while the light
 * texture keeps the default clamping and gets nearest minification with linear magnification.
 * dispose() frees textures through a helper that also nulls each field, and updateQuality()
 * switches the filtering of wet sand, sand, grass and water, treating a non-null wetSandTexture as
 * the sign that create() has run.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class TerrainAssets {

	public static Texture wetSandTexture;
	public static Texture sandTexture;
	public static Texture grassTexture;
	public static Texture dirtTexture;
	public static Texture waterTexture;
	public static Texture lightTexture;

	public static void create() {
		wetSandTexture = new Texture(Gdx.files.internal("data/wet-sand.jpg"));
		wetSandTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		sandTexture = new Texture(Gdx.files.internal("data/sand.jpg"));
		sandTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		grassTexture = new Texture(Gdx.files.internal("data/grass.jpg"));
		grassTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		dirtTexture = new Texture(Gdx.files.internal("data/dirt.jpg"));
		dirtTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));
		waterTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		lightTexture = new Texture(Gdx.files.internal("data/light.png"));
		lightTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
	}

	public static void dispose() {
		wetSandTexture = dispose(wetSandTexture);
		sandTexture = dispose(sandTexture);
		grassTexture = dispose(grassTexture);
		dirtTexture = dispose(dirtTexture);
		lightTexture = dispose(lightTexture);
	}

	/**
	 * Returns null so each field is cleared in the same statement that frees it; null fields are
	 * skipped.
	 */
	private static Texture dispose(Texture texture) {
		if (texture != null) texture.dispose();
		return null;
	}
	
	/**
	 * Low-end mode filters nearest in both directions; otherwise magnification turns linear, so
	 * textures drawn larger than their size are smoothed while minification stays nearest.
	 */
	public static void updateQuality (boolean lowEndMode) {
		if (wetSandTexture != null) {
			if (lowEndMode) {
				wetSandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
				sandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
				grassTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
				waterTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			} else {
				wetSandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
				sandTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
				grassTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
				waterTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
			}
		}
	}
}
