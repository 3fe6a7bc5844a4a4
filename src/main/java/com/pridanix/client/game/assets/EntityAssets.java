/*
 * Loads one sprite sheet into a shared static texture and cuts square regions from it: create()
 * builds four fixed sprites, and the helper methods slice horizontal strips of equal frames from a
 * given pixel origin. Every region refers to that texture, so create() must run before any helper,
 * and regions stay usable only until dispose() frees it.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.entity.Sprite;

public class EntityAssets {

	public static Texture texture;

	public static Sprite selection;
	public static Sprite targetArrow;
	public static Sprite shadow;
	public static Sprite blood;

	public static void create() {
		texture = new Texture(C.internal("data/sprites.png"));
		selection = new Sprite(0, new TextureRegion(texture, 900, 0, 100, 100));
		targetArrow = new Sprite(0, new TextureRegion(texture, 900, 100, 50, 50));
		shadow = new Sprite(0, new TextureRegion(texture, 950, 100, 50, 50));
		blood = new Sprite(0, new TextureRegion(texture, 250, 550, 50, 50));
	}

	/**
	 * Reads 2 × frames frames along one row: the first frames fill row 0 and the next frames fill
	 * row 1. With x=0, frameSize=50, frames=3, row 0 starts at 0, 50, 100 and row 1 at 150, 200,
	 * 250.
	 */
	public static TextureRegion[][] frames(int x, int y, int frames, int frameSize) {
		TextureRegion[][] tmp = new TextureRegion[2][frames];
		for (int i = 0; i < frames; i++) {
			tmp[0][i] = new TextureRegion(texture, i * frameSize + x, y, frameSize, frameSize);
		}
		for (int i = frames; i < frames * 2; i++) {
			tmp[1][i - frames] = new TextureRegion(texture, i * frameSize + x, y, frameSize, frameSize);
		}
		return tmp;
	}

	public static TextureRegion[] getFrames(int x, int y, int frames, int frameSize) {
		TextureRegion[] tmp = new TextureRegion[frames];
		for (int i = 0; i < frames; i++) {
			tmp[i] = new TextureRegion(texture, i * frameSize + x, y, frameSize, frameSize);
		}
		return tmp;
	}

	public static Sprite[][] framesAsSprites(int x, int y, int frames, int frameSize) {
		Sprite[][] tmp = new Sprite[2][frames];
		for (int i = 0; i < frames; i++) {
			tmp[0][i] = new Sprite(0, new TextureRegion(texture, i * frameSize + x, y, frameSize, frameSize));
		}
		for (int i = frames; i < frames * 2; i++) {
			tmp[1][i - frames] = new Sprite(0, new TextureRegion(texture, i * frameSize + x, y, frameSize, frameSize));
		}
		return tmp;
	}

	public static Sprite[] getFramesAsSprites(int x, int y, int frames, int frameSize) {
		Sprite[] tmp = new Sprite[frames];
		for (int i = 0; i < frames; i++) {
			tmp[i] = new Sprite(0, new TextureRegion(texture, i * frameSize + x, y, frameSize, frameSize));
		}
		return tmp;
	}

	// Horizontal offset of the character frames within the sprite sheet
	private static final int CHAR_OFFSET = 1024;

	/**
	 * Same two-row layout as framesAsSprites, shifted right by CHAR_OFFSET and passing 1 as the
	 * Sprite's first argument; x=0, frameSize=64, frames=2 reads 1024, 1088 for row 0, then 1152,
	 * 1216 for row 1.
	 */
	public static Sprite[][] charFrames(int x, int y, int frames, int frameSize) {
		Sprite[][] tmp = new Sprite[2][frames];
		for (int i = 0; i < frames; i++) {
			tmp[0][i] = new Sprite(1, new TextureRegion(texture, x + CHAR_OFFSET + i * frameSize, y, frameSize, frameSize));
		}
		for (int i = frames; i < frames * 2; i++) {
			tmp[1][i - frames] = new Sprite(1, new TextureRegion(texture, x + CHAR_OFFSET + i * frameSize, y, frameSize, frameSize));
		}
		return tmp;
	}

	public static void dispose() {
		texture = dispose(texture);
	}

	/**
	 * Frees a non-null texture and returns null for the caller to store, so a second dispose()
	 * does nothing.
	 */
	private static Texture dispose(Texture texture) {
		if (texture != null) texture.dispose();
		return null;
	}

	/**
	 * Low-end mode filters nearest in both directions; otherwise only magnification becomes
	 * linear.
	 */
	public static void updateQuality(boolean lowEndMode) {
		if (texture != null) {
			if (lowEndMode) {
				texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			} else {
				texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
			}
		}
	}

	public static Sprite getSprite(int x, int y, int size) {
		return new Sprite(0, new TextureRegion(texture, x, y, size, size));
	}
}
