/*
 * Resolves one wearable item's normal, sprite and reflect frames by adding "_N", "_S" and "_R" to
 * its name, with each falling back to the frame under the bare name.
 */
package app.render;

public class WearableSprite {

	public final SpriteFrame
		normal,
		sprite,
		reflect;

	public WearableSprite (FrameLookup frameLookup, String name) {

		final SpriteFrame fallbackFrame = frameLookup.getFrame(name);

		normal = frameLookup.findFrame(name + "_N", fallbackFrame);
		sprite = frameLookup.findFrame(name + "_S", fallbackFrame);
		reflect = frameLookup.findFrame(name + "_R", fallbackFrame);

		// Construction fails unless "_S" or the bare name resolves. So every instance has a sprite
		// frame, while normal and reflect may still be null.
		if (sprite == null) {
			throw new IllegalStateException("Invalid wearable sprite: " + name);
		}
	}
}
