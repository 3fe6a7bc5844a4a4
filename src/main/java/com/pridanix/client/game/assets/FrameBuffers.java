/*
 * Lazily creates two RGBA8888 framebuffers without depth, 256×256 for lights and 1024×1024 for
 * terrain; create() builds only those still null, and dispose() resets both fields.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import fabrica.ge.Ge;
import com.pridanix.client.C;

public class FrameBuffers {

	public static FrameBuffer lights;
	public static FrameBuffer terrain;

	public static void create() {
		if (lights == null) {
			Ge.log.v("Framebuffers created");
			lights = new FrameBuffer(Pixmap.Format.RGBA8888, 256, 256, false);
		}
		if (terrain == null) {
			terrain = new FrameBuffer(Pixmap.Format.RGBA8888, 1024, 1024, false);
		}
	}

	public static void dispose() {
		Ge.log.v("Framebuffers disposed");
		lights = C.dispose(lights);
		terrain = C.dispose(terrain);
	}
}
