package com.pridanix.client;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import fabrica.ge.Ge;
import fabrica.ge.discovery.DiscoveryServer;
import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.client.analytics.client.AppEventTrackerDesktop;
import com.pridanix.client.console.Console;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.server.S;
import com.pridanix.server.command.SpawnCommand;

import java.util.Locale;

public class PridanixClient {
	/**
	 * Globals must be set up before the LwjglApplication is created, since that starts the game.
	 */
	public static void main(String[] args) {
		// Gdx.files
		Ge.files = new GdxFiles();
		Ge.commander = new ClientCommander();
		Ge.commander.addCommand("mk", new SpawnCommand());
		
		// Locale
		Locale.setDefault(new Locale("en"));
		
		// Start game
		C.debug = true;
		C.console = new Console();
		// Logging is routed to the console created above.
		Ge.log = C.console;

		AnalyticsManager.setEventTracker(AppEventTrackerDesktop.get());
		
		// A missing broadcast address is only printed; startup continues without it.
		try {
			S.broadcastAddress = DiscoveryServer.getBroadcastAddress();
			Ge.log.v("Broadcast address: " + S.broadcastAddress);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		C.game = new PridanixApplication();
		// Desktop stubs: platform actions do nothing, device errors are thrown, and upgrades are
		// granted immediately.
		C.events = new Events() {
			@Override
			public void onOpenSite() { }
			
			@Override
			public void onOpenMoreGames() { }
			
			@Override
			public void onOpenHelp() { }
			
			@Override
			public void onOpenFeedback() { }
			
			@Override
			public void onOpenAppRater() { }
			
			@Override
			public void onHideBannerAds() {	}
			
			@Override
			public void onDeviceError(String message) {
				throw new IllegalStateException(message);
			}
			
			@Override
			public void onCheckForPurchase() {
			}
			
			@Override
			public void onDisplayInterstitialAd(String event) {
			}
			
			@Override
			public void onShowBannerAds() {
			}
			
			@Override
			public void onShowFullscreenAds() {
			}

			@Override
			public void onUpgrade(Runnable purchase, String id, String price) {
				
				// Marks the purchase as done before running the callback, which may be null.
				C.comprado = true;
				
		        if (purchase!=null) {
		        	purchase.run();
		        }
			}
			
		};

		// Opens a 1024 by 680 window titled Pridanix for the game.
		new LwjglApplication(C.game, "Pridanix", 1024, 680, true);
	}
}
