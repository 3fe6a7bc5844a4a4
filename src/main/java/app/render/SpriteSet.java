/*
 * Groups three frame sequences for one sprite, a plain "_S" set, an "_N" set and an "_R" set,
 * found in a FrameLookup by name, and picks one for a motion type and facing. Sequences with no
 * match in the atlas may stay null. getFrame and getFrames share one rule: reflect takes the
 * reflect frames; otherwise motion types 0 and 3 take the normal frames when they exist, and every
 * other case takes the sprite frames.
 */
package app.render;

public class SpriteSet {

	public final SpriteFrame[]
		reflectFrames,
		spriteFrames,
		normalFrames;

	/**
	 * Each sequence is looked up under name plus suffix plus its own tag, with no fallback, so any
	 * of the three may be null.
	 */
	public SpriteSet (FrameLookup lookup, String name, String suffix) {

		spriteFrames = lookup.getFrames(name + suffix + "_S");
		normalFrames = lookup.getFrames(name + suffix + "_N");
		reflectFrames = lookup.getFrames(name + suffix + "_R");
	}

	private int countFrames (SpriteFrame[] frames) {

		return frames == null ? 0 : frames.length;
	}

	/**
	 * An index past the end of the chosen array falls back to its first frame; index 5 on a
	 * 4-frame array returns frame 0.
	 */
	public SpriteFrame getFrame (int motionType, int frameIndex, boolean reflect) {

		if (reflect) {
			return frameIndex < reflectFrames.length
				? reflectFrames[frameIndex]
				: reflectFrames[0];
		}
		if (normalFrames == null || motionType != 0 && motionType != 3) {
			return frameIndex < spriteFrames.length
				? spriteFrames[frameIndex]
				: spriteFrames[0];
		}
		return frameIndex < normalFrames.length
			? normalFrames[frameIndex]
			: normalFrames[0];
	}

	public SpriteFrame[] getFrames (int motionType, boolean reflect) {

		if (reflect) {
			return reflectFrames;
		}
		if (normalFrames == null || motionType != 0 && motionType != 3) {
			return spriteFrames;
		}
		return normalFrames;
	}

	public boolean isEmpty () {

		return countFrames(spriteFrames) + countFrames(normalFrames) +
			countFrames(reflectFrames) == 0;
	}

	/**
	 * Frames under the bare name act as fallback for "_S". "_R" falls back to those same bare-name
	 * frames or, if there are none, to the "_S" result. "_N" has no fallback.
	 */
	public SpriteSet (FrameLookup lookup, String name) {

		final SpriteFrame[] fallback = lookup.getFrames(name);

		spriteFrames = lookup.findFrames(name + "_S", fallback);
		normalFrames = lookup.getFrames(name + "_N");
		reflectFrames = lookup.findFrames(name + "_R", fallback != null ? fallback : spriteFrames);
	}
}
