/*
 * Loads the HUD atlas and a tiling menu background, then builds the UI assets from fixed pixel
 * rectangles of that atlas: icons and buttons as drawables or raw regions, two fonts sharing one
 * glyph page on the atlas, nine-patch skins, and the label, text field, button and check box
 * styles built on them. create() must run before region(), getIcons() or getIcon(), since they all
 * cut from the static texture. dispose() frees and nulls both textures; loadBackgroundTexture()
 * can then reload just the background, and updateQuality() switches the atlas filtering.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.C;

public class HudAssets {

	public static NinePatchDrawable skinButtonUp;
	public static NinePatchDrawable skinButtonDown;
	public static NinePatchDrawable skinSmallButtonUp;
	public static NinePatchDrawable skinSmallButtonDown;
	public static NinePatchDrawable skinWindow;
	public static NinePatchDrawable skinPaper;
	public static NinePatchDrawable skinPaperActive;
	public static NinePatchDrawable skinAchievements;
	public static NinePatchDrawable skinTextField;

	/**
	 * Atlas that every region in this class is cut from; from x 1024 it also holds the font
	 * glyphs.
	 */
	public static Texture texture;
	/**
	 * Loaded with repeat wrapping, so it can tile across an area larger than the image.
	 */
	public static Texture backgroundTexture;
	public static TextureRegion logo;

	public static BitmapFont font;
	public static BitmapFont fontSmall;

	public static Label.LabelStyle labelLightStyle;
	public static Label.LabelStyle labelDarkStyle;
	public static Label.LabelStyle labelSmallLightStyle;
	public static Label.LabelStyle labelSmallDarkStyle;

	public static TextureRegionDrawable buttonActionOff;
	public static TextureRegionDrawable buttonActionOn;

	public static TextureRegionDrawable iconViewAction;
	public static TextureRegionDrawable iconPickAction;
	public static TextureRegionDrawable iconEquipAction;
	public static TextureRegionDrawable iconRotateAction;
	public static TextureRegionDrawable iconCraftAction;
	public static TextureRegionDrawable iconRenameAction;
	public static TextureRegionDrawable iconModifyAction;

	public static TextureRegionDrawable iconCheckOn;
	public static TextureRegionDrawable iconCheckOff;

	public static TextureRegionDrawable iconGem;
	public static TextureRegionDrawable iconMusicOn;
	public static TextureRegionDrawable iconMusicOff;
	public static TextureRegionDrawable iconSoundOn;
	public static TextureRegionDrawable iconSoundOff;
	public static TextureRegionDrawable iconVibrateOn;
	public static TextureRegionDrawable iconVibrateOff;

	public static TextureRegionDrawable iconLoadingAssets;
	public static TextureRegionDrawable iconLoadingConnecting;
	public static TextureRegionDrawable iconLoadingTerrain;
	public static TextureRegionDrawable iconLoadingStarting;

	public static TextureRegion iconWaveCounter;
	public static TextureRegion iconObjective;

	public static TextureRegion iconLevelNew;
	public static TextureRegion iconLevelInProgess;
	public static TextureRegion iconLevelComplete;
	public static TextureRegion iconLevelPremium;

	public static TextureRegionDrawable buttonBackpack;
	public static TextureRegion buttonPlayerStats;
	public static TextureRegionDrawable buttonHand;
	public static TextureRegionDrawable buttonCraft;
	public static TextureRegionDrawable buttonMap;
	public static TextureRegion buttonRenrevex;
	public static TextureRegion buttonFeedback;

	public static TextureRegion iconAmount;
	public static TextureRegionDrawable iconHealth;
	public static TextureRegionDrawable iconStrength;
	public static TextureRegionDrawable iconStamina;

	public static TextureRegionDrawable dot;
	public static TextureRegion white;

	public static CheckBox.CheckBoxStyle checkBoxStyle;
	public static CheckBox.CheckBoxStyle checkBoxDarkStyle;
	public static TextField.TextFieldStyle textFieldStyle;
	public static TextButton.TextButtonStyle textButttonStyle;

	public static TextureRegion buttonUp;
	public static TextureRegion buttonDown;

	/**
	 * Shared text color for dark labels, text fields, buttons and check boxes.
	 */
	public static final Color DARK_FONT_COLOR = new Color(0.2f, 0.21f, 0.2f, 1f);

	public static void create() {

		texture = new Texture(C.internal("data/hud.png"));
		backgroundTexture = new Texture(C.internal("data/menu-bg.jpg"));
		backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		FileHandle fontFile = C.internal("data/pakenham.fnt");
		// Both fonts take their glyph page from this region instead of loading the page named in
		// the .fnt file, so they draw from the atlas; the region spans x 1024 to 2048, so the
		// atlas must be at least 2048 wide.
		TextureRegion fontRegion = new TextureRegion(texture, 1024, 0, 1024, 1024);

		font = new BitmapFont(fontFile, fontRegion, false);
		// Overrides the ascent and descent read from the .fnt file; both fonts get the same values
		// so their line layout matches.
		font.getData().ascent = 2;
		font.getData().descent = -1;

		// A separate BitmapFont over the same file and region, because the scale is stored in the
		// font data; scaling font itself would shrink every style built on it.
		fontSmall = new BitmapFont(fontFile, fontRegion, false);
		fontSmall.getData().setScale(0.8f);
		fontSmall.getData().ascent = 2;
		fontSmall.getData().descent = -1;

		logo = new TextureRegion(texture, 0, 300, 495, 190);

		labelLightStyle = new Label.LabelStyle(font, Color.WHITE);
		labelDarkStyle = new Label.LabelStyle(font, DARK_FONT_COLOR);
		labelSmallLightStyle = new Label.LabelStyle(fontSmall, Color.WHITE);
		labelSmallDarkStyle = new Label.LabelStyle(fontSmall, DARK_FONT_COLOR);

		buttonActionOff = region(0, 0, 80, 80);
		buttonActionOn = region(100, 0, 80, 80);

		iconViewAction = region(200, 0, 50, 50);
		iconPickAction = region(250, 0, 50, 50);

		iconEquipAction = region(350, 0, 50, 50);
		iconRotateAction = region(300, 0, 50, 50);
		iconCraftAction = region(400, 0, 50, 50);
		iconModifyAction = region(450, 50, 50, 50);
		iconRenameAction = region(650, 0, 50, 50);

		iconLoadingAssets = region(200, 50, 50, 50);
		iconLoadingConnecting = region(500, 0, 50, 50);
		iconLoadingTerrain = region(550, 0, 50, 50);
		iconLoadingStarting = region(600, 0, 50, 50);

		iconWaveCounter = new TextureRegion(texture, 500, 50, 50, 50);
		iconCheckOff = region(550, 50, 50, 50);
		iconCheckOn = region(600, 50, 50, 50);
		iconObjective = new TextureRegion(texture, 650, 50, 50, 50);

		iconGem = region(500, 250, 50, 50);
		iconMusicOn = region(550, 250, 50, 50);
		iconMusicOff = region(600, 250, 50, 50);
		iconSoundOn = region(650, 250, 50, 50);
		iconSoundOff = region(700, 250, 50, 50);
		iconVibrateOn = region(750, 250, 50, 50);
		iconVibrateOff = region(800, 250, 50, 50);

		iconLevelNew = new TextureRegion(texture, 500, 400, 100, 100);
		iconLevelInProgess = new TextureRegion(texture, 600, 400, 100, 100);
		iconLevelComplete = new TextureRegion(texture, 700, 400, 100, 100);
		iconLevelPremium = new TextureRegion(texture, 800, 400, 98, 100);

		buttonBackpack = region(200, 100, 80, 80);
		buttonHand = region(300, 100, 80, 80);
		buttonPlayerStats = new TextureRegion(texture, 400, 100, 80, 80);
		buttonCraft = region(500, 100, 80, 80);
		buttonMap = region(200, 200, 100, 100);

		iconAmount = new TextureRegion(texture, 0, 200, 25, 25);
		iconHealth = region(25, 200, 25, 25);
		iconStrength = region(0, 225, 25, 25);
		iconStamina = region(25, 225, 25, 25);

		white = new TextureRegion(texture, 57, 208, 6, 8);
		dot = region(670, 385, 6, 6);
		buttonFeedback = new TextureRegion(texture, 700, 0, 98, 100);
		buttonRenrevex = new TextureRegion(texture, 700, 100, 98, 100);
		buttonUp = new TextureRegion(texture, 0, 100, 80, 80);
		buttonDown = new TextureRegion(texture, 100, 100, 80, 80);

		// The same up and down images back two skin sizes: 20-pixel borders for normal buttons and
		// 10-pixel borders for small ones, with the borders kept unscaled while the middle
		// stretches.
		skinButtonUp = new NinePatchDrawable(new NinePatch(buttonUp, 20, 20, 20, 20));
		skinButtonDown = new NinePatchDrawable(new NinePatch(buttonDown, 20, 20, 20, 20));
		skinSmallButtonUp = new NinePatchDrawable(new NinePatch(buttonUp, 10, 10, 10, 10));
		skinSmallButtonDown = new NinePatchDrawable(new NinePatch(buttonDown, 10, 10, 10, 10));

		// NinePatch borders are left, right, top, bottom, so window and paper get a 50-pixel top
		// edge while the active paper and achievement skins use 25 on every side.
		skinWindow = new NinePatchDrawable(new NinePatch(new TextureRegion(texture, 100, 200, 100, 100), 25, 25, 50, 25));
		skinPaper = new NinePatchDrawable(new NinePatch(new TextureRegion(texture, 300, 200, 100, 100), 25, 25, 50, 25));
		skinPaperActive = new NinePatchDrawable(new NinePatch(new TextureRegion(texture, 400, 200, 100, 100), 25, 25, 25, 25));
		skinAchievements = new NinePatchDrawable(new NinePatch(new TextureRegion(texture, 400, 200, 100, 100), 25, 25, 25, 25));
		// The text field reuses the active paper image with thinner 10-pixel borders.
		skinTextField = new NinePatchDrawable(new NinePatch(new TextureRegion(texture, 400, 200, 100, 100), 10, 10, 10, 10));

		// A 2×6 cursor image with 1-pixel borders, so only its middle stretches to the cursor
		// height.
		NinePatch cursor = new NinePatch(new TextureRegion(texture, 460, 105, 2, 6), 1, 1, 1, 1);
		// Arguments are font, color, cursor, selection and background; the selection drawable is
		// the font's whole glyph page region.
		textFieldStyle = new TextField.TextFieldStyle(font, DARK_FONT_COLOR, new NinePatchDrawable(cursor), new TextureRegionDrawable(font.getRegion()), skinTextField);
		textFieldStyle.messageFont = font;
		textFieldStyle.messageFontColor = DARK_FONT_COLOR;
		textButttonStyle = new TextButton.TextButtonStyle(skinButtonUp, skinButtonDown, null, font);
		// Shifts the label by one pixel while the button is not pressed; pressed offsets stay
		// zero.
		textButttonStyle.unpressedOffsetX = 1;
		textButttonStyle.unpressedOffsetY = 1;
		// The chained assignment gives normal, pressed and checked text the same dark color.
		textButttonStyle.fontColor = textButttonStyle.downFontColor = textButttonStyle.checkedFontColor = DARK_FONT_COLOR;

		// Light and dark check boxes share the same on and off icons and differ only in text
		// color.
		checkBoxStyle = new CheckBox.CheckBoxStyle(iconCheckOff, iconCheckOn, font, Color.WHITE);
		checkBoxDarkStyle = new CheckBox.CheckBoxStyle(iconCheckOff, iconCheckOn, font, DARK_FONT_COLOR);
	}

	public static void dispose() {
		texture = dispose(texture);
		backgroundTexture = dispose(backgroundTexture);
	}

	private static Texture dispose(Texture texture) {
		if (texture != null) texture.dispose();
		return null;
	}

	/**
	 * Cuts frames drawables from one row, each frameSize square, the i-th at x + i × frameSize;
	 * x=500, frameSize=50, frames=3 gives 500, 550 and 600.
	 */
	public static Drawable[] getIcons(int x, int y, int frames, int frameSize) {
		Drawable[] tmp = new Drawable[frames];
		for (int i = 0; i < frames; i++) {
			tmp[i] = region(i * frameSize + x, y, frameSize, frameSize);
		}
		return tmp;
	}

	/**
	 * Cuts from whatever texture currently holds, so it must be called after create() has loaded
	 * the atlas.
	 */
	private static TextureRegionDrawable region(int x, int y, int width, int height) {
		return new TextureRegionDrawable(new TextureRegion(texture, x, y, width, height));
	}

	/**
	 * Low-end mode uses nearest filtering; otherwise linear in both directions, unlike
	 * EntityAssets, which keeps nearest minification.
	 */
	public static void updateQuality(boolean lowEndMode) {
		if (texture != null) {
			if (lowEndMode) {
				texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			} else {
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
	}

	/**
	 * Reloads only the background, with the same wrap and filter as create(); while a background
	 * is already loaded it does nothing, so it can follow dispose() without touching the atlas.
	 */
	public static void loadBackgroundTexture() {
		if (backgroundTexture == null) {
			backgroundTexture = new Texture(C.internal("data/menu-bg.jpg"));
			backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
			backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	/**
	 * Shortcut for one 50×50 icon, the size of the action and loading icons above.
	 */
	public static Drawable getIcon(int x, int y) {
		return region(x, y, 50, 50);
	}
}
