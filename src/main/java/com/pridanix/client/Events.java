/*
 * Each platform implements this once and the game reaches it through C.events. Results come back
 * through return values or through the Runnables the game passes in, as onUpgrade and onConfirm
 * do.
 */
package com.pridanix.client;

import com.pridanix.client.credits.Product;

import java.util.List;

/**
 * What the game asks of the platform it runs on: links, ads, purchases, confirmations and
 * device errors.
 */
public interface Events {
	void onOpenSite();

	void onOpenMoreGames();

	void onOpenHelp();

	void onOpenFeedback();

	void onOpenAppRater();

	void onHideBannerAds();

	void onShowBannerAds();

	void onShowFullscreenAds();

	void onDeviceError(String message);

	void onDeviceError(String message, Throwable t);

	void onCheckForPurchase();

	void onDisplayInterstitialAd(String event);

	/**
	 * Buys the upgrade with the given product id and price; purchase runs once it is bought.
	 */
	void onUpgrade(Runnable purchase, String id, String price);

	String onRequestServerName();

	/**
	 * Asks the user to confirm message; action runs if they do.
	 */
	void onConfirm(String message, Runnable action);

	/**
	 * @return true when a quit ad is shown, so the game keeps running until it is closed
	 */
	boolean onShowQuitAd();

	void onShowStartupAd();

	/**
	 * The Product objects returned here have the same type that onPurchase and onRestorePurchase
	 * take.
	 */
	List<Product> onRequestProducts();

	void onPurchase(Product product);

	void onRestorePurchase(Product product);
}
