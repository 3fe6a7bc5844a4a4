/*
 * Holds a 64 by 64 cell window of terrain centred on the view as a 65 by 65 grid of four-float
 * vertices, with a fixed index list and a water quad at a constant height. The constructor builds
 * the indices and a random per-tile height jitter once; each update refills the vertices and water
 * corners from the current vision.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.core.api.dna.Dna;

public class TerrainRendererData {
	private static final float WATER_HEIGHT = -0.16f;
	private static final float SCALE = 0.01f;

	private static final int CHUNK_SIZE = 64;
	public final short size = CHUNK_SIZE;
	public final int worldSize;
	/**
	 * Random jitter per world tile, from -10 to 30, fixed for the object's life so the ground does
	 * not shift between refreshes.
	 */
	private final byte[][] heights;

	final float[] vertices;
	final short[] indices;

	final float[] waterVertices;
	final short[] waterIndices;

	boolean hasData;
	int originX;
	int originY;

	public TerrainRendererData() {
		worldSize = C.vision.size;
		heights = new byte[worldSize][worldSize];
		vertices = new float[(size + 1) * (size + 1) * 4];
		indices = new short[size * size * 6];
		waterVertices = new float[4 * 3];
		waterIndices = new short[] { 0, 1, 2, 2, 3, 0 };
		buildIndices();
		buildHeights();
	}

	/**
	 * Two triangles per cell, a-b-c and c-d-a, where a is the cell's top-left vertex, b the next,
	 * d one row below a and c below b. The first cell gives 0,1,66 and 66,65,0, and each new row
	 * starts 65 further on. 65 squared is 4225 vertices, well inside short range.
	 */
	private void buildIndices() {
		int i = 0;
		final short rowSize = (short) (size + 1);
		short a = 0;
		short b = 1;
		short c = (short) (rowSize + 1);
		short d = rowSize;
		short startA = a;
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				indices[i++] = a;
				indices[i++] = b;
				indices[i++] = c;
				indices[i++] = c;
				indices[i++] = d;
				indices[i++] = a;
				a++;
				b++;
				c++;
				d++;
			}

			startA += rowSize;
			a = startA;
			b = (short) (startA + 1);
			c = (short) (b + rowSize);
			d = (short) (startA + rowSize);
		}
	}

	public void buildHeights() {
		for (int y = 0; y < worldSize; y++) {
			for (int x = 0; x < worldSize; x++) {
				heights[x][y] = (byte) MathUtils.random(-10, 30);
			}
		}
	}

	public void update() {
		// hasData stays false while the vision is loading, which makes render skip drawing.
		hasData = false;
		if (C.vision.isLoading) {
			return;
		}

		hasData = true;
		// The window starts half its size before the view position: view 100 gives origin 68,
		// covering 68 to 132.
		originX = C.vision.viewPositionX - size / 2;
		originY = C.vision.viewPositionY - size / 2;

		int i = 0;
		for (int iy = 0; iy <= size; iy++) {
			for (int ix = 0; ix <= size; ix++) {
				int x = originX + ix;
				int y = originY + iy;
				Dna dna = null;
				// Points outside the world, or with no terrain, become a flat low vertex at -0.91
				// with a fourth value of 0.
				if (x >= 0 && y >= 0 && x < worldSize && y < worldSize) {
					dna = C.vision.terrainAt(x, y);
				}

				float px = x + 0.5f;
				float py = y - 0.5f;
				if (dna == null) {
					vertices[i++] = px;
					vertices[i++] = -0.91f;
					vertices[i++] = py;
					vertices[i++] = 0;
				} else {
					vertices[i++] = px;
					// Heights above 45 are squashed nearly flat near zero, and lower ones rise
					// from -0.75. Height 20 with jitter 10 gives -0.75 + 30/100 = -0.45, while
					// height 50 with jitter 10 gives 60/100 * 0.01 = 0.006.
					if (dna.height > 45) {
						vertices[i++] = (dna.height + heights[y][x]) / 100f * SCALE;
					} else {
						vertices[i++] = -0.75f + (dna.height + heights[y][x]) / 100f;
					}
					vertices[i++] = py;
					// The fourth value mixes bounds/100 with jitter/200 and reaches the shaders as
					// a_position.w.
					vertices[i++] = dna.bounds / 100f + heights[y][x] / 200f;
				}
			}
		}

		// The water quad covers exactly the window, with corners at origin and origin + 64 on both
		// axes, at WATER_HEIGHT.
		waterVertices[0] = originX;
		waterVertices[1] = WATER_HEIGHT;
		waterVertices[2] = originY;

		waterVertices[3] = originX;
		waterVertices[4] = WATER_HEIGHT;
		waterVertices[5] = originY + size;

		waterVertices[6] = originX + size;
		waterVertices[7] = WATER_HEIGHT;
		waterVertices[8] = originY + size;

		waterVertices[9] = originX + size;
		waterVertices[10] = WATER_HEIGHT;
		waterVertices[11] = originY;
	}
}
