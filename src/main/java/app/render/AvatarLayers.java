/*
 * Builds the avatar's appearance layers from an XML configuration and answers per-slot lookups of
 * entry, tint colour and sprite frame for an AppearanceState. loadLayers must run first: it
 * creates a layer for each slot except 5 and fills it from child elements with a fixed tag. Until
 * then every array slot is null. getVisibleLayers returns the non-empty layers in a fixed order
 * that puts slot 2 before slot 1.
 */
package app.render;

import app.state.AppearanceState;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;
import java.util.List;

public class AvatarLayers {

	/**
	 * Ten slots, indexed by appearance index. Slot 5 is never created, so it stays null. getEntry,
	 * getColor and getSprite check for null; getLayer returns the slot as is.
	 */
	private final AvatarLayer[] layers = new AvatarLayer[10];

	/**
	 * Each child with the given tag becomes one entry, and its position among those children is
	 * the id a state uses to select it. The color, sprite and poses attributes are each optional
	 * and become null when absent, so an entry may carry any subset. The layer at index must
	 * already exist.
	 */
	private void loadLayer (XmlReader.Element element, int index, String tag) {

		for (final XmlReader.Element child : element.getChildrenByName(tag)) {

			SpriteSet poses = null;

			final String color = child.getAttribute("color", null);
			final String sprite = child.getAttribute("sprite", null);
			final String spriteSet = child.getAttribute("poses", null);

			final Color tintColor = color != null ? Color.valueOf(color) : null;
			final WearableSprite image = sprite != null ? GameAssets.createTexture(sprite) : null;

			if (spriteSet != null) {
				poses = GameAssets.createSprite(spriteSet);
			}
			layers[index].addEntry(new LayerEntry(tintColor, image, poses));
		}
	}

	/**
	 * Only layers with at least one entry are listed, in the order 0, 2, 1, 3, 4, 6, 7, 8, 9.
	 * Calling this before loadLayers fails with a NullPointerException on layers[0].
	 */
	public List<AvatarLayer> getVisibleLayers () {

		final List<AvatarLayer> visible = new ArrayList<AvatarLayer>();
		AvatarLayer layer = layers[0];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[2];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[1];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[3];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[4];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[6];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[7];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[8];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		layer = layers[9];

		if (layer.entries.size > 0) {
			visible.add(layer);
		}
		return visible;
	}

	/**
	 * Layers are created before any loadLayer call adds to them. Calling this again replaces every
	 * layer with an empty one before reloading, so entries are not duplicated.
	 */
	public void loadLayers (XmlReader.Element configElement) {

		layers[0] = new AvatarLayer(0);
		layers[4] = new AvatarLayer(4);
		layers[2] = new AvatarLayer(2);
		layers[1] = new AvatarLayer(1);
		layers[3] = new AvatarLayer(3);
		layers[6] = new AvatarLayer(6);
		layers[7] = new AvatarLayer(7);
		layers[8] = new AvatarLayer(8);
		layers[9] = new AvatarLayer(9);

		loadLayer(configElement, 0, "skinTone");
		loadLayer(configElement, 4, "hairColor");
		loadLayer(configElement, 2, "hairStyle");
		loadLayer(configElement, 1, "faceStyle");
		loadLayer(configElement, 3, "eyeStyle");
		loadLayer(configElement, 6, "head");
		loadLayer(configElement, 7, "torso");
		loadLayer(configElement, 8, "legs");
		loadLayer(configElement, 9, "feet");
	}

	/**
	 * An index outside 0..9, or the unset slot 5, gives null instead of an exception.
	 */
	public LayerEntry getEntry (int index, AppearanceState appearance) {

		if (index < 0 || index >= layers.length) {
			return null;
		}
		AvatarLayer layer = layers[index];
		return layer == null ? null : layer.getEntry(appearance);
	}

	/**
	 * No checks are made here: index 5 returns null, and an index outside 0..9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public AvatarLayer getLayer (int index) {

		return layers[index];
	}

	public Color getColor (int index, AppearanceState state, Color fallback) {

		if (index < 0 || index >= layers.length) {
			return fallback;
		}
		AvatarLayer layer = layers[index];
		return layer == null ? fallback : layer.getColor(state, fallback);
	}

	/**
	 * The reflect frame wins whenever reflect is true. Otherwise motion types 0 and 3 take the
	 * normal frame, and every other type takes the plain sprite frame. Null comes back for a bad
	 * index, the unset slot, or a selected entry without a wearable sprite.
	 */
	public SpriteFrame getSprite (int index, AppearanceState state, int motionType, boolean reflect) {

		if (index < 0 || index >= layers.length) {
			return null;
		}
		AvatarLayer layer = layers[index];
		if (layer == null) {
			return null;
		}
		WearableSprite wearable = layer.getSprite(state, null);
		if (wearable == null) {
			return null;
		}
		if (reflect) {
			return wearable.reflect;
		} else if (motionType == 0 || motionType == 3) {
			return wearable.normal;
		} else {
			return wearable.sprite;
		}
	}
}
