/*
 * One selectable option of an appearance layer, made of an optional tint colour, single wearable
 * sprite and pose set.
 */
package app.render;

import com.badlogic.gdx.graphics.Color;

public class LayerEntry {

	public final Color color;
	public final SpriteSet poses;
	public final WearableSprite sprite;

	public LayerEntry (Color color, WearableSprite sprite, SpriteSet spriteSet) {

		this.color = color;
		this.sprite = sprite;
		this.poses = spriteSet;
	}

	/**
	 * A colour alone does not count: an entry with only a colour is empty.
	 */
	public boolean isEmpty () {

		return sprite == null && poses == null;
	}
}
