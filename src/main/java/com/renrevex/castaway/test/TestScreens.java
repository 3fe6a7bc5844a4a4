/*
 * Opens a desktop window that fills the client's shared globals in C and Ge, then shows an
 * IntroScreen built around a MainScreen, so the screens can be tried without a device. create sets
 * the singletons in a fixed order before any screen is built. dispose frees the translation table
 * and the HUD assets.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import fabrica.ge.Ge;
import fabrica.ge.i18n.Translate;
import com.pridanix.client.C;
import com.pridanix.client.Events;
import com.pridanix.client.achivement.AchievementManager;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.GameManager;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.screen.IntroScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.client.level.LevelManager;
import com.pridanix.client.sound.Sounds;

public class TestScreens extends Game implements ApplicationListener {
	public static void main(String[] args) {
		new LwjglApplication(new TestScreens(), "Screen Test", 800, 480, true);
	}
	
	@Override
	public void create() {
		// Ge.files has to be set before the translation file is resolved through it a few lines
		// below.
		Ge.files = new GdxFiles();
		
		Ge.translate = new Translate();
		Ge.translate.setDebug(true);
		Ge.translate.loadFromFile(Ge.files.internal("data/translation.properties"));
		
		// Game XML is set up before the sounds are loaded from it.
		C.initGameXML();
		
		Sounds.loadFromGameXML();
		
		C.settings = new GameSettings();
		C.settings.load();
		
		C.achievements = new AchievementManager();
		C.achievements.load();

		C.levelManager = new LevelManager();

		C.gameManager = new GameManager();

		C.game = this;
		
		// Every platform callback has an empty body, so ads, site links, purchase checks and
		// device errors do nothing in this desktop run.
		C.events = new Events() {
			@Override public void onUpgrade(Runnable runnable) { }
			@Override public void onShowFullscreenAds() { }
			@Override public void onShowBannerAds() { }
			@Override public void onOpenSite() { }
			@Override public void onOpenMoreGames() { }
			@Override public void onOpenHelp() { }
			@Override public void onOpenFeedback() { }
			@Override public void onOpenAppRater() { }
			@Override public void onHideBannerAds() { }
			@Override public void onDeviceError(String errorMsg) { }
			@Override public void onCheckForPurchase() { }
		};
		
		// The HUD assets are created last, just before the first screen is set.
		HudAssets.create();
		
		setScreen(new IntroScreen(new MainScreen()));
	}
	
	@Override
	public void dispose() {
		Ge.translate.dispose();
		
		HudAssets.dispose();
	}
}
