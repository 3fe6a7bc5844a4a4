/*
 * Pairs a texture region with an id for the texture it comes from, and keeps a copy of its corner
 * texture coordinates.
 */
package com.pridanix.client.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Sprite {
	public static final int TEX_ID_ENTITIES = 0;
	public static final int TEX_ID_CHARS = 1;
	
	public final TextureRegion region;
	public final int textureId;
	public final float u;
	public final float v;
	public final float u2;
	public final float v2;

	public Sprite(int textureId, TextureRegion region) {
		this.textureId = textureId;
		this.region = region;
		// These are copied once here, so later changes to the region do not update these fields.
		this.u = region.getU();
		this.v = region.getV();
		this.u2 = region.getU2();
		this.v2 = region.getV2();
	}
}
