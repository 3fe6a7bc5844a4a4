/*
 * Keeps the client's shared state in static fields and runs a network session through them.
 * startSession builds a Messenger with GameSerializers, starts a GameSession and shows the
 * LoadScreen. stopSession only asks the session to stop. onSessionStopped then saves and stops the
 * GameManager, nulls the session, messenger and entity references, shows a new MainScreen and
 * disposes the GameScreen. dispose lets a caller release a field and clear it in one assignment,
 * and discovery runs a DiscoveryClient on a thread of its own.
 */
package com.pridanix.client;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.api.currency.CurrencyPackManager;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.console.Console;
import com.pridanix.client.credits.CreditManager;
import com.pridanix.client.entity.Entities;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.Environment;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.GameManager;
import com.pridanix.client.game.GameSession;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.game.Vision;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.LoadScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.client.game.screen.OptionsScreen;
import com.pridanix.client.level.LevelManager;
import com.pridanix.client.objectives.ObjectiveManager;
import com.pridanix.client.particle.Particles;
import com.pridanix.core.analytics.Analytics;
import com.pridanix.core.serializer.GameSerializers;

import fabrica.ge.Ge;
import fabrica.ge.discovery.DiscoveryClient;
import fabrica.ge.messenger.Messenger;

import java.io.IOException;

/**
 * The client's globals, and the helpers that start and stop a session and switch between the
 * menu, options and game screens.
 */
public class C {
	/**
	 * Height of the 500 wide stage the screens lay out on.
	 */
	public static final int VIEWPORT_HEIGHT = 800;

	public static String version = "1.0";
	public static boolean debug;
	public static Console console;
	public static Game game;
	public static Events events;
	public static Analytics analytics;
	public static CurrencyPackManager currencyPackManager;

	/**
	 * Purchase state, set by the platform's Events.onUpgrade.
	 */
	public static boolean comprado;

	/**
	 * The desktop has no presence sensor, so the user is always present.
	 */
	public static boolean userPresent = true;

	/**
	 * Null until initGameXML runs; each call replaces the whole parsed tree.
	 */
	public static XmlReader.Element gameXML;
	public static GameSettings settings = new GameSettings();
	public static CreditManager credits = new CreditManager();
	public static ObjectiveManager objectives = new ObjectiveManager();
	public static AchievementManager achievements;
	public static LevelManager levelManager = new LevelManager();
	public static GameManager gameManager;
	public static boolean showTutorial;
	public static boolean hasPlayed;

	// session
	public static GameSession session;
	public static Messenger messenger;
	public static DiscoveryClient discoveryClient;
	public static int userId;
	public static int playerId;
	public static String worldName;

	// game
	public static GameScreen gameScreen;
	public static GameContext context;
	public static Environment environment;
	public static Particles particles;
	public static Hud hud;
	public static LightMap lights;
	public static Vision vision;
	public static Entities entities;
	public static Entity player;
	public static Entity selected;
	public static Entity crafting;
	public static Entity crafterSelected;
	public static Entity viewing;
	public static int lastCraftingAngle;
	public static float cameraShakeTimer;
	/**
	 * Final, so it is changed in place and never replaced.
	 */
	public static final Vector2 cameraPosition = new Vector2();

	public static boolean comprado() {
		return comprado;
	}

	/**
	 * Ads are shown exactly when no purchase is recorded.
	 */
	public static boolean shouldShowAd() {
		return !comprado();
	}

	public static FileHandle internal(String path) {
		return Gdx.files.internal(path);
	}

	public static void initGameXML() {
		gameXML = new XmlReader().parse(internal("data/game.xml"));
	}

	/**
	 * Disposes o when it is Disposable; always returns null, so callers can clear the field
	 * holding it.
	 */
	public static <T> T dispose(T o) {
		if (o instanceof Disposable) {
			((Disposable) o).dispose();
		}
		// Example: texture = C.dispose(texture) disposes the texture and clears the field in one
		// step; a value that is not Disposable is only dropped.
		return null;
	}

	/**
	 * All three asset groups get the same lowEndMode flag, so they switch quality together; call
	 * this after changing settings.lowEndMode.
	 */
	public static void updateQualityMode() {
		HudAssets.updateQuality(settings.lowEndMode);
		EntityAssets.updateQuality(settings.lowEndMode);
		TerrainAssets.updateQuality(settings.lowEndMode);
	}

	/**
	 * Joins host:port with this installation's token and shows the load screen.
	 */
	public static void startSession(String host, int port) {
		startSession(host, port, settings.token, null);
	}

	/**
	 * The join request carries only a token: user is sent as the token.
	 */
	public static void startSession(String host, int port, String user, String password) {
		// Each session gets a new Messenger, given GameSerializers before the GameSession is
		// created and started.
		messenger = new Messenger();
		messenger.setSerializers(new GameSerializers());
		session = new GameSession(host, port, user);
		session.start();
		game.setScreen(new LoadScreen());
	}

	public static void stopSession(boolean save) {
		if (session != null) {
			// The flag is stored on the session before stop; with no session the whole call does
			// nothing.
			session.saveOnStop = save;
			session.stop();
		}
	}

	/**
	 * Runs on the render thread once the connection is closed: stops the local game, releases
	 * the game screen and goes back to the main menu.
	 */
	public static void onSessionStopped(boolean save) {
		// gameManager may be null here; when a save is asked for, it runs before stop.
		if (gameManager != null) {
			if (save) {
				gameManager.save();
			}
			gameManager.stop();
		}
		session = null;
		messenger = null;
		// The chained assignment clears every entity reference at once, so none of them outlives
		// the session.
		player = selected = crafting = crafterSelected = viewing = null;
		// The main menu becomes the current screen before the game screen is disposed, so the game
		// never holds a disposed screen as current.
		backToMainMenu();
		if (gameScreen != null) {
			gameScreen.dispose();
			gameScreen = null;
		}
	}

	public static void resumeSession() {
		// Shows the kept game screen again; gameScreen is null after onSessionStopped.
		game.setScreen(gameScreen);
	}

	public static void backToMainMenu() {
		game.setScreen(new MainScreen());
	}

	/**
	 * Pauses the local game while the options show; GameScreen.show resumes it.
	 */
	public static void options() {
		// gameManager must be set, or this throws a NullPointerException before the screen
		// changes.
		gameManager.pause();
		game.setScreen(new OptionsScreen());
	}

	public static void startDiscovery() {
		// Stopping first means a repeated start leaves at most one discovery thread running.
		stopDiscovery();
		try {
			discoveryClient = new DiscoveryClient();
			discoveryClient.init(9999);
			// stopDiscovery later ends this thread through discoveryClient.stop.
			new Thread(discoveryClient, "discovery").start();
		} catch (IOException e) {
			Ge.log.e("Discovery not started", e);
		}
	}

	public static void stopDiscovery() {
		if (discoveryClient != null) {
			discoveryClient.stop();
			discoveryClient = null;
		}
	}
}
