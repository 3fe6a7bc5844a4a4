/*
 * Captures one atlas region as a drawable, together with float values taken from the region's
 * texture coordinates and packing data and the page index that FrameLookup assigned to it.
 */
package app.render;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class SpriteFrame {

	public final float
		offsetX, offsetY,
		width, height,
		originX, originY,
		scaleX, scaleY;
	public final int index;
	public final TextureRegionDrawable texture;
	public AtlasRegion atlasRegion;

	public SpriteFrame (int pageIndex, AtlasRegion region) {

		texture = new TextureRegionDrawable(region);
		index = pageIndex;

		offsetX = region.getU();
		offsetY = region.getU2();

		width = region.getV();
		height = region.getV2();

		// packed size and offsets relative to the original region size
		originX = (float) region.packedWidth / region.originalWidth;
		// The cast forces float division of the int sizes; packed 30 of an original 60 gives 0.5,
		// not 0.
		originY = (float) region.packedHeight / region.originalHeight;

		// region.offsetX is a float, so this divides in floating point; an offset of 8 on a
		// 64-pixel-wide original gives 0.125.
		scaleX = region.offsetX / region.originalWidth;
		scaleY = region.offsetY / region.originalHeight;
		atlasRegion = region;
	}
}
