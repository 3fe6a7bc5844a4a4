/*
 * Holds the options loaded for one appearance slot and resolves the option that an AppearanceState
 * has selected. The id stored at state.slotIds[index] is used as a position in entries. The
 * getters turn an out-of-range id, or an entry that lacks the requested part, into null or the
 * caller's fallback instead of throwing.
 */
package app.render;

import app.state.AppearanceState;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/**
 * Appearance State properties<br>
 * ----------------------<br>
 * 0 Skin<br>
 * 1 Face<br>
 * 2 Hair<br>
 * 3 Eye<br>
 * 4 Color<br>
 * 5 UNASSIGNED<br>
 * 6 Head<br>
 * 7 Torso<br>
 * 8 Legs<br>
 * 9 Feet<br>
 */

public class AvatarLayer {

	/**
	 * Entries are appended in load order, so an entry's position is the id a state stores to
	 * select it.
	 */
	public final Array<LayerEntry> entries = new Array();
	public final int index;

	public AvatarLayer (int appearanceIndex) {

		this.index = appearanceIndex;
	}

	public LayerEntry getEntry (AppearanceState state) {

		return getEntryAt(state.slotIds[index]);
	}

	/**
	 * Both ends are checked; with 3 entries, ids 0, 1 and 2 resolve, while -1 or 3 give null.
	 */
	public LayerEntry getEntryAt (short layerIndex) {

		if (layerIndex < 0 || layerIndex >= entries.size) {
			return null;
		}
		return entries.get(layerIndex);
	}

	public Color getColor (AppearanceState state, Color fallback) {

		return getColorAt(state.slotIds[index], fallback);
	}

	/**
	 * The fallback covers two cases: an id outside the list, and a selected entry that was loaded
	 * without a colour.
	 */
	public Color getColorAt (short layerIndex, Color fallback) {

		if (layerIndex < 0 || layerIndex >= entries.size) {
			return fallback;
		}
		Color color = entries.get(layerIndex).color;
		return color == null ? fallback : color;
	}

	public String getName () {

		return AppearanceState.slotName(index);
	}

	public WearableSprite getSprite (AppearanceState state, WearableSprite fallback) {

		return getSpriteAt(state.slotIds[index], fallback);
	}

	/**
	 * As with colours, the fallback is returned for an out-of-range id or for an entry whose
	 * sprite attribute was absent.
	 */
	public WearableSprite getSpriteAt (short layerIndex, WearableSprite fallback) {

		if (layerIndex < 0 || layerIndex >= entries.size) {
			return fallback;
		}
		WearableSprite sprite = entries.get(layerIndex).sprite;
		return sprite == null ? fallback : sprite;
	}

	public final void addEntry (LayerEntry entry) {

		entries.add(entry);
	}
}
