package com.pridanix.client;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import fabrica.ge.Ge;
import com.pridanix.client.analytics.ClientAnalytics;
import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.client.analytics.client.AppEventTrackerDesktop;
import com.pridanix.client.console.Console;
import com.pridanix.client.credits.Product;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.api.currency.PackType;
import com.pridanix.iab.AndroidCurrencyPackManager;
import com.pridanix.server.S;
import com.pridanix.server.command.SpawnCommand;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PridanixClient {
	public static void main(String[] args) {
		setUp();

		// Opens a 1024 by 680 window titled Pridanix for the game.
		new LwjglApplication(C.game, "Pridanix", 1024, 680);
	}

	/**
	 * Globals must be set up before the LwjglApplication is created, since that starts the game.
	 */
	static void setUp() {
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

		// The DNA the game reads (data/dna.dat) is compiled from its sources, as the server does
		// at start.
		DnaCompiler.compileIfNeeded(new File("srv/dna"), "data/");

		AnalyticsManager.setEventTracker(AppEventTrackerDesktop.get());
		C.analytics = new ClientAnalytics();
		C.currencyPackManager = new AndroidCurrencyPackManager();
		
		// LAN discovery announces to the address set by -Dbroadcast.address; unset, it announces
		// to each interface's broadcast address. A bad address is only printed; startup continues
		// without it.
		try {
			String broadcastAddress = System.getProperty("broadcast.address");
			if (broadcastAddress != null) {
				S.broadcastAddress = InetAddress.getByName(broadcastAddress);
			}
			Ge.log.v("Broadcast address: " + S.broadcastAddress);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		C.game = new PridanixApplication();
		// Desktop stubs: platform actions and ads do nothing, device errors are thrown, upgrades are
		// granted immediately, confirmations are taken as given, and the store has no products
		// and sells nothing.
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
			public void onDeviceError(String message, Throwable t) {
				throw new IllegalStateException(message, t);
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

			@Override
			public String onRequestServerName() {
				return System.getProperty("user.name", "Pridanix");
			}

			@Override
			public void onConfirm(String message, Runnable action) {
				action.run();
			}

			@Override
			public boolean onShowQuitAd() {
				return false;
			}

			@Override
			public void onShowStartupAd() {
			}

			/**
			 * The desktop store lists the game currency packs; the upgrade pack is collected as
			 * premium, the others are sold.
			 */
			@Override
			public List<Product> onRequestProducts() {
				List<Product> products = new ArrayList<Product>();
				for (PackType pack : C.currencyPackManager.getGameCurrencyPacks()) {
					Product product = new Product();
					product.id = pack.productId;
					product.credits = pack.credits;
					product.type = pack == C.currencyPackManager.getUpgradePack() ? Product.Type.PREMIUM : Product.Type.IAP;
					product.title = Ge.translate("credits.product." + pack.productId);
					products.add(product);
				}
				return products;
			}

			/**
			 * There is no billing on desktop: the purchase is left unpaid, so nothing confirms it
			 * and no credits are granted.
			 */
			@Override
			public void onPurchase(Product product) {
				Ge.log.i("No store on desktop: " + product.id + " not purchased");
			}

			@Override
			public void onRestorePurchase(Product product) {
			}
			
		};
	}
}
