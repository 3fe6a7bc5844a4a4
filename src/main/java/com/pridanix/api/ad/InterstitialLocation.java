/*
 * Location names passed to InterstitialAd.display and recorded as the location parameter of the
 * Ad.ShowInterstitial analytics event when InterstitialAdManager shows an ad.
 */
package com.pridanix.api.ad;

/**
 * The values have differing capitalisation and are used exactly as written, so callers should pass
 * the constant rather than retype the text.
 */
public class InterstitialLocation {
	public static final String LOCATION_ACHIEVEMENTS = "Achievements";
	public static final String LOCATION_DEFAULT = "Default";
	public static final String LOCATION_GAMEOVER = "GameOver";
	public static final String LOCATION_GAME_SCREEN = "GameScreen";
	public static final String LOCATION_HOME_SCREEN = "HomeScreen";
	public static final String LOCATION_IAP_STORE = "IAPStore";
	public static final String LOCATION_ITEM_STORE = "GItemStore";
	public static final String LOCATION_LEADERBOARD = "Leaderboard";
	public static final String LOCATION_LEVEL_COMPLETE = "LevelComplete";
	public static final String LOCATION_LEVEL_START = "LevelStart";
	public static final String LOCATION_MAIN_MENU = "MainMenu";
	public static final String LOCATION_PACK_COMPLETE = "packComplete";
	public static final String LOCATION_PACK_START = "packStart";
	public static final String LOCATION_PAUSE = "Pause";
	public static final String LOCATION_QUESTS = "Quests";
	public static final String LOCATION_QUIT = "Quit";
	public static final String LOCATION_SETTINGS = "Settings";
	/**
	 * InterstitialAdManager.onStart requests this location each time the activity starts.
	 */
	public static final String LOCATION_STARTUP = "Startup";
	public static final String LOCATION_TURN_COMPLETE = "TurnComplete";
}
