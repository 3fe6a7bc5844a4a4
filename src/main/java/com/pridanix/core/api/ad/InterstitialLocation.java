/*
 * Defines string keys that name the places in the game where an interstitial ad can be shown, one
 * constant per place. Only the constants are shown; callers pass one of them wherever a location
 * is required.
 */
package com.pridanix.core.api.ad;

/**
 * Where to show an in-game ad
 */
public class InterstitialLocation {
    public static final String LOCATION_DEFAULT = "Default";
    public static final String LOCATION_HOME_SCREEN = "HomeScreen";
    public static final String LOCATION_GAME_SCREEN = "GameScreen";
    public static final String LOCATION_TURN_COMPLETE = "TurnComplete";
    public static final String LOCATION_LEVEL_COMPLETE = "LevelComplete";
    /**
     * This value begins with a lowercase letter, unlike most values here, so it has to be matched
     * exactly as written.
     */
    public static final String LOCATION_PACK_COMPLETE = "packComplete";
    public static final String LOCATION_LEVEL_START = "LevelStart";
    /**
     * Lowercase first letter, like LOCATION_PACK_COMPLETE.
     */
    public static final String LOCATION_PACK_START = "packStart";
    public static final String LOCATION_PAUSE = "Pause";
    public static final String LOCATION_QUIT = "Quit";
    public static final String LOCATION_STARTUP = "Startup";
    public static final String LOCATION_QUESTS = "Quests";
    /**
     * The player lost- Game Over
     */
    public static final String LOCATION_GAMEOVER = "GameOver";
    public static final String LOCATION_ACHIEVEMENTS = "Achievements";
    public static final String LOCATION_LEADERBOARD = "Leaderboard";
    public static final String LOCATION_SETTINGS = "Settings";
    public static final String LOCATION_IAP_STORE = "IAPStore";
    /**
     * The value is "GItemStore", not the plain constant name.
     */
    public static final String LOCATION_ITEM_STORE = "GItemStore";
    public static final String LOCATION_MAIN_MENU = "MainMenu";
}
