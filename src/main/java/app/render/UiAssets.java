/*
 * Builds the UI's shared resources as static fields: fonts generated from TrueType files, label,
 * text-field, button, check-box and scroll-pane styles, and drawables looked up by name in a skin
 * atlas. init must run before anything else here, because the private lookups read the atlas it
 * stores and the styles use fonts and drawables it creates first. The remaining public methods
 * pick a drawable for an entity or character from its GameAssets unit sprite. dispose frees only
 * the menu background, and loadMenuBackground recreates it when it is null.
 */
package app.render;

import app.model2.Character;
import app.ui2.CharacterRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import game.entities.GameEntity;
import game.entity.Entity;
import game.flags.ModifyMode;

public class UiAssets {

	/**
	 * An icon field is left null when the skin atlas has no region of its name, because icon
	 * returns null rather than throwing.
	 */
	public static Drawable
		userAuthorizedIcon,
		userLockedIcon,
		userBannedIcon,
		trashCanIcon,
		premiumIcon,
		guardIcon,
		linkIcon,
		networkIcon,
		enterIcon,
		chatIcon,
		exitIcon,
		unlinkIcon,
		moveIcon,
		targetIcon,
		actionViewIcon,
		actionPickIcon,
		actionEquipIcon,
		actionDragIcon,
		actionRotateIcon,
		actionCraftIcon,
		actionRenameIcon,
		actionModifyIcon,
		videoTicketIcon,
		circleUpIcon,
		circleDownIcon,
		circleIcon,
		playIcon,
		lockedIcon,
		checkmarkIcon,
		buttonHand,
		buttonBackpack,
		buttonCraft,
		buttonMap,
		amountIcon,
		tokenIcon,
		gearIcon,
		healthIcon,
		strengthIcon,
		staminaIcon,
		waveCounterIcon,
		musicOnIcon,
		musicOffIcon,
		soundOnIcon,
		soundOffIcon,
		vibrateOnIcon,
		vibrateOffIcon,
		checkOffIcon,
		checkOnIcon,
		xIcon,
		objectiveIcon,
		achievementsIcon,
		soundCreditsIcon,
		createIcon,
		multiplayerIcon,
		handPointIcon,
		loadingStartingIcon,
		loadingAssetsIcon,
		loadingConnectingIcon,
		loadingTerrainIcon,
		whiteTexture,
		dotIcon,
		skinButtonUp, skinButtonDown, skinButtonCheck, skinWindow, skinDialog,
		storeIcon,
		closeIcon,
		scrollKnob,
		scrollBar,
		logoIcon,
		rateIcon,
		discordIcon,
		youTubeIcon;

	/**
	 * tokenIcons and equipIcons keep these fixed sizes and are filled slot by slot in init. init
	 * replaces rankIcons with an array sized by the number of matching regions.
	 */
	public static Drawable[] tokenIcons = new Drawable[4];
	public static Drawable[] equipIcons = new Drawable[5];
	public static Drawable[] rankIcons = new Drawable[5];

	public static BitmapFont largeFont, smallFont;

	public static LabelStyle labelStyle, soundOffStyle, soundOnStyle, vibrateOffStyle;
	public static TextFieldStyle textInputStyleDark, textInputStyleLight;
	public static CheckBoxStyle checkBoxStyleSmallLight, checkBoxStyleLargeDark, checkBoxStyleLargeLight;
	public static TextButtonStyle checkBoxStyleLight, checkBoxStyleDark, checkBoxStyleSmallDark;
	public static ScrollPaneStyle scrollPaneStyle;
	/**
	 * Also serves as the text colour of several label, text-field and check-box styles below.
	 */
	public final static Color backgroundColor = new Color(0.2f, 0.21f, 0.20f, 1);
	public static Texture menuBackground;

	/**
	 * Null until init stores it; every private lookup below dereferences it.
	 */
	private static TextureAtlas skinAtlas;

	public static void init (TextureAtlas skinAtlas) {

		// This must be stored first, because every icon and skin lookup below reads it.
		UiAssets.skinAtlas = skinAtlas;

		// loadMenuBackground repeats this same setup for use after dispose.
		menuBackground = new Texture("data/textures/menu-bg.jpg");
		menuBackground.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		menuBackground.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// The large font is rendered at 50 pixels with a 1-pixel shadow and then scaled by 0.5, so
		// it draws at about 25 units tall.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/fonts/PakenhamBold.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 50;
		parameter.color = Color.WHITE;
		parameter.shadowOffsetX = 1;
		parameter.shadowOffsetY = 1;
		largeFont = generator.generateFont(parameter);
		largeFont.getData().setScale(0.5f);
		// The generator is needed only while generating, so it is freed right away.
		generator.dispose();

		// The same parameter object is reused, so the white colour carries over. Only size and
		// shadow change: 38 pixels scaled by 0.5 gives about 19 units, with no shadow.
		generator = new FreeTypeFontGenerator(Gdx.files.internal("data/fonts/Pakenham.ttf"));
		parameter.size = 38;
		parameter.shadowOffsetX = 0;
		parameter.shadowOffsetY = 0;
		smallFont = generator.generateFont(parameter);
		smallFont.getData().setScale(0.5f);
		generator.dispose();

		logoIcon = UiAssets.icon("Logo");

		// Two label styles use the large font and two the small one, each pair split between black
		// text and the background colour.
		labelStyle = new LabelStyle(largeFont, Color.BLACK);
		soundOffStyle = new LabelStyle(largeFont, backgroundColor);
		soundOnStyle = new LabelStyle(smallFont, Color.BLACK);
		vibrateOffStyle = new LabelStyle(smallFont, backgroundColor);

		userAuthorizedIcon = icon("IconUserAuthorized");
		userLockedIcon = icon("IconUserLocked");
		userBannedIcon = icon("IconUserBanned");
		trashCanIcon = icon("IconTrashCan");

		actionViewIcon = icon("IconViewAction");
		actionPickIcon = icon("IconPickAction");
		actionEquipIcon = icon("IconEquipAction");
		actionRotateIcon = icon("IconRotateAction");
		actionDragIcon = icon("IconDragAction");
		actionCraftIcon = icon("IconCraftAction");
		actionModifyIcon = icon("IconModifyAction");
		actionRenameIcon = icon("IconRenameAction");

		loadingAssetsIcon = icon("IconLoadingAssets");
		loadingConnectingIcon = icon("IconLoadingConnecting");
		loadingTerrainIcon = icon("IconLoadingTerrain");
		loadingStartingIcon = icon("IconLoadingStarting");

		waveCounterIcon = icon("IconWaveCounter");
		checkOffIcon = icon("IconCheckOff");
		checkOnIcon = icon("IconCheckOn");
		xIcon = icon("IconX");
		objectiveIcon = icon("IconObjective");
		discordIcon = icon("IconDiscord");
		youTubeIcon = icon("IconYouTube");
		rateIcon = icon("IconRate");
		achievementsIcon = icon("IconAchievements");
		soundCreditsIcon = icon("IconSoundCredits");
		musicOnIcon = icon("IconMusicOn");
		musicOffIcon = icon("IconMusicOff");
		soundOnIcon = icon("IconSoundOn");
		soundOffIcon = icon("IconSoundOff");
		vibrateOnIcon = icon("IconVibrateOn");
		vibrateOffIcon = icon("IconVibrateOff");
		premiumIcon = icon("IconPremium");
		guardIcon = icon("IconGuard");
		linkIcon = icon("IconLink");
		unlinkIcon = icon("IconUnlink");
		enterIcon = icon("IconEnter");
		exitIcon = icon("IconExit");
		amountIcon = icon("IconAmount");
		tokenIcon = icon("IconToken");
		healthIcon = icon("IconHealth");
		strengthIcon = icon("IconStrength");
		staminaIcon = icon("IconStamina");

		gearIcon = icon("IconGear");
		storeIcon = icon("IconStore");
		videoTicketIcon = icon("IconVideoTicket");
		targetIcon = icon("IconTarget");
		moveIcon = icon("IconMove");
		closeIcon = icon("IconClose");
		handPointIcon = icon("IconHandPoint");
		multiplayerIcon = icon("IconMultiplayer");
		createIcon = icon("IconCreate");
		playIcon = icon("IconPlay");
		lockedIcon = icon("IconLocked");
		checkmarkIcon = icon("IconCheckmark");

		networkIcon = icon("IconNetwork");
		chatIcon = icon("IconChat");

		// Fixed slots 0 to 3; a region missing from the atlas leaves its slot null.
		tokenIcons[0] = icon("IconTokenBag");
		tokenIcons[1] = icon("IconTokenPile");
		tokenIcons[2] = icon("IconTokenBarrel");
		tokenIcons[3] = icon("IconTokenChest");

		// Fixed slots 0 to 4 of the five-element array, filled in the order head, torso, hand,
		// legs, feet.
		equipIcons[0] = icon("EquipHead");
		equipIcons[1] = icon("EquipTorso");
		equipIcons[2] = icon("EquipHand");
		equipIcons[3] = icon("EquipLegs");
		equipIcons[4] = icon("EquipFeet");

		// The count comes from every region named IconsRank in the atlas, not from the
		// five-element array made at declaration.
		rankIcons = iconArray("IconsRank");

		buttonBackpack = icon("ButtonBackpack");
		buttonHand = icon("ButtonHand");
		buttonCraft = icon("ButtonCraft");
		buttonMap = icon("ButtonMap");

		circleUpIcon = icon("ButtonCircleUp");
		circleDownIcon = icon("ButtonCircleDown");

		circleIcon = icon("Circle");
		whiteTexture = icon("White");
		dotIcon = icon("Dot");
		scrollBar = icon("ScrollBar");
		scrollKnob = icon("ScrollKnob");

		skinButtonUp = skinDrawable("SkinButtonUp");
		skinButtonDown = skinDrawable("SkinButtonDown");
		skinButtonCheck = skinDrawable("SkinButtonCheck");

		skinWindow = skinDrawable("SkinWindow");
		skinDialog = skinDrawable("SkinDialog");

		final Drawable skinTextInputIcon = skinDrawable("SkinTextInput");
		final Drawable cursor = skinDrawable("Cursor");

		// The arguments are font, font colour, cursor, selection and background. With selection
		// null there is no selection highlight, and the two styles differ only in text colour.
		textInputStyleDark = new TextFieldStyle(largeFont, backgroundColor, cursor, null, skinTextInputIcon);
		textInputStyleLight = new TextFieldStyle(largeFont, Color.BLACK, cursor, null, skinTextInputIcon);

		// The arguments are up, down, checked and font. The light and dark variants share the skin
		// button drawables and differ only in font, while the small dark one has no background
		// drawables at all.
		checkBoxStyleLight = new TextButtonStyle(skinButtonUp, skinButtonDown, skinButtonCheck, largeFont);
		checkBoxStyleDark = new TextButtonStyle(skinButtonUp, skinButtonDown, skinButtonCheck, smallFont);

		checkBoxStyleSmallDark = new TextButtonStyle(null, null, null, smallFont);

		// The arguments are off image, on image, font and font colour, so the three styles share
		// the check images and vary font and colour.
		checkBoxStyleSmallLight = new CheckBoxStyle(checkOffIcon, checkOnIcon, smallFont, Color.BLACK);
		checkBoxStyleLargeDark = new CheckBoxStyle(checkOffIcon, checkOnIcon, smallFont, backgroundColor);
		checkBoxStyleLargeLight = new CheckBoxStyle(checkOffIcon, checkOnIcon, largeFont, backgroundColor);

		// Only the vertical bar and knob are set; the horizontal fields stay null.
		scrollPaneStyle = new ScrollPaneStyle();
		scrollPaneStyle.vScroll = scrollBar;
		scrollPaneStyle.vScrollKnob = scrollKnob;

	}

	private static Texture disposeTexture (Texture texture) {

		if (texture != null) {
			texture.dispose();
		}
		return null;
	}

	/**
	 * Only the menu background is freed here; fonts, styles and atlas drawables are left as they
	 * are.
	 */
	public static void dispose () {

		menuBackground = disposeTexture(menuBackground);
	}

	/**
	 * An unknown name gives null, so missing artwork leaves the field null without stopping init.
	 */
	private static Drawable icon (String name) {

		final TextureAtlas.AtlasRegion region = skinAtlas.findRegion(name);
		if (region == null) {
			return null;
		}
		return new TextureRegionDrawable(region);
	}

	/**
	 * An unknown name gives a zero-length array, because findRegions returns an empty Array.
	 */
	private static Drawable[] iconArray (String name) {

		final Array<TextureAtlas.AtlasRegion> regions = skinAtlas.findRegions(name);
		final Drawable[] icons = new Drawable[regions.size];

		for (int i = 0; i < regions.size; i++) {

			final TextureAtlas.AtlasRegion region = regions.get(i);
			icons[i] = new TextureRegionDrawable(region);
		}
		return icons;
	}

	/**
	 * Wraps a new Sprite made from the named region, where icon wraps the region itself.
	 */
	private static Drawable skinDrawable (String name) {

		return new SpriteDrawable(skinAtlas.createSprite(name));
	}

	/**
	 * Split unit sprites are drawn by a CharacterRenderer built from the entity. Other sprites
	 * return their first icon frame, or the rest sprite's first reflect frame when they have no
	 * icons.
	 */
	public static Drawable getItemIcon (Entity equip) {

		final UnitSprite unitSprite = GameAssets.getUnitSprite(equip.ownerInfo.character);

		if (unitSprite.isSplit) {
			return new CharacterRenderer(equip);
		}
		SpriteFrame[] iconFrames = unitSprite.icons;

		// An empty icons array switches to the rest sprite's reflect frames. Whichever array is
		// chosen must hold at least one frame, since index 0 is read.
		if (iconFrames.length <= 0) {
			iconFrames = unitSprite.restSprite.reflectFrames;
		}
		return iconFrames[0].texture;
	}

	public static Drawable getIconAtProgress (Character character, float progress) {

		final UnitSprite unitSprite = GameAssets.getUnitSprite(character);
		SpriteFrame[] iconFrames = unitSprite.icons;

		if (iconFrames.length <= 0) {
			iconFrames = unitSprite.restSprite.reflectFrames;
		}
		// Progress is mapped onto frame positions by rounding. With 5 frames and progress 0.6,
		// round(4 × 0.6) = round(2.4) = 2; progress 0 picks the first frame and 1 the last, while
		// a value above 1 would index past the end.
		int iconIndex = (iconFrames.length - 1);
		iconIndex = Math.round(iconIndex * progress);

		return iconFrames[iconIndex].texture;
	}

	public static Drawable getHeldIcon (Character character) {

		// When the unit sprite has no held icon frame, the craft action icon is used instead.
		SpriteFrame heldFrame = GameAssets.getUnitSprite(character).icon;
		return heldFrame == null ? UiAssets.actionCraftIcon : heldFrame.texture;
	}

	/**
	 * For split sprites the entity's motion controller is returned as the drawable. Characters
	 * with an appearance pick an icon by the entity's progress, and the rest use their first icon
	 * frame.
	 */
	public static Drawable getUnitIcon (GameEntity gameEntity) {

		final UnitSprite sprite = GameAssets.getUnitSprite(gameEntity.definition);

		if (sprite.isSplit) {
			return gameEntity.getMotionController();
		}
		SpriteFrame[] iconFrames = sprite.icons;

		if (iconFrames.length <= 0) {
			iconFrames = sprite.restSprite.reflectFrames;
		}
		// The fallback array computed above is used only when there is no appearance, because
		// getIconAtProgress repeats the same fallback on its own.
		final Character character = gameEntity.definition;
		if (character.appearance != null) {
			return getIconAtProgress(character, gameEntity.getProgress());
		}
		return iconFrames[0].texture;
	}

	public static Drawable getFirstIcon (Character character) {

		UnitSprite unitSprite = GameAssets.getUnitSprite(character);
		// Requires the unit sprite to have at least one icon, because there is no fallback to the
		// rest sprite here.
		return unitSprite.icons[0].texture;
	}

	public static Drawable getRankIcon (byte rank) {

		// The percent is used directly as an index and clamped to the last icon. With five rank
		// icons, a percent of 3 selects icon 3, and anything of 4 or more selects icon 4.
		final int rankPct = ModifyMode.toPercent(rank);
		return rankIcons[Math.min(rankPct, UiAssets.rankIcons.length - 1)];
	}

	/**
	 * The texture is rebuilt only when the field is null, such as after dispose, with the same
	 * wrap and filter as init.
	 */
	public static void loadMenuBackground () {

		if (menuBackground == null) {

			menuBackground = new Texture("data/textures/menu-bg.jpg");
			menuBackground.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
			menuBackground.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
}
