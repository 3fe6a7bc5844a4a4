/*
 * Wraps a TextureAtlas and gives each of its page textures a fixed position, so that frames found
 * by name record which page they sit on. The constructor captures the atlas's texture set once
 * into pages and pageIndices. bindPages binds page i to texture unit i, so a SpriteFrame's index
 * matches the unit its page is bound to. findFrame and findFrames build SpriteFrames and return
 * the caller's fallback when the name has no region.
 */
package app.render;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.ArrayList;
import java.util.List;

public class FrameLookup {

	private final Texture[] pages;
	/**
	 * One float per page, equal to its position; three pages give [0, 1, 2].
	 */
	public final float[] pageIndices;
	public final TextureAtlas atlas;

	public FrameLookup (TextureAtlas textureAtlas) {

		atlas = textureAtlas;
		final ObjectSet<Texture> set = textureAtlas.getTextures();
		final List<Texture> list = new ArrayList<>();

		// Page positions follow the iteration order of the atlas's texture set.
		for (Texture texture : set) {
			list.add(texture);
		}
		pages = new Texture[list.size()];
		pageIndices = new float[pages.length];

		for (int i = 0; i < pages.length; i++) {

			pages[i] = list.get(i);
			pageIndices[i] = i;
		}
	}

	/**
	 * The number of texture units used equals the number of atlas pages.
	 */
	public void bindPages () {

		for (int i = 0; i < pages.length; i++) {
			pages[i].bind(i);
		}
	}

	public SpriteFrame findFrame (String name, SpriteFrame fallback) {

		final AtlasRegion region = atlas.findRegion(name);
		if (region == null) {
			return fallback;
		}
		final int index = indexOfPage(region.getTexture());
		return new SpriteFrame(index, region);
	}

	/**
	 * A missing name shows up as an empty result rather than null, so the size check decides
	 * whether the fallback is returned.
	 */
	public SpriteFrame[] findFrames (String format, SpriteFrame[] fallback) {

		Array<AtlasRegion> regions = atlas.findRegions(format);
		if (regions.size == 0) {
			return fallback;
		}
		SpriteFrame[] frames = new SpriteFrame[regions.size];

		for (int i = 0; i < regions.size; i++) {

			final AtlasRegion region = regions.get(i);
			final int index = indexOfPage(region.getTexture());
			frames[i] = new SpriteFrame(index, region);
		}
		return frames;
	}

	public SpriteFrame getFrame (String name) {

		return findFrame(name, null);
	}

	public SpriteFrame[] getFrames (String format) {

		return findFrames(format, null);
	}

	/**
	 * Pages are matched by GL texture handle, not by object identity. A texture that is not among
	 * the pages captured at construction raises IllegalStateException.
	 */
	public int indexOfPage (Texture texture) {

		for (int i = 0; i < pages.length; i++) {

			if (pages[i].getTextureObjectHandle() == texture.getTextureObjectHandle()) {
				return i;
			}
		}
		throw new IllegalStateException("Unmapped texture " + texture);
	}
}
