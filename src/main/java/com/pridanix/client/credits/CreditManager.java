/*
 * Keeps the player's credits in three counters, bought or granted credits, spent credits and
 * reward credits, stored in the "pridanix.settings" preferences. load must run before any other
 * call, because every write goes through the preferences it opens. Spending drains rewards before
 * counting against bought credits, and each change is flushed at once and stamps lastModified.
 */
package com.pridanix.client.credits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pridanix.client.C;

import fabrica.ge.Ge;

public class CreditManager {

	private final int INITIAL_CREDITS = 30;

	/**
	 * Wall-clock milliseconds of the last credit change or purchase request.
	 */
	public long lastModified;
	private Preferences preferences;

	private int earned = 0;
	private int out = 0;
	private int rewards = 0;

	public int balance() {
		// Clamped at zero: earned 10, rewards 0 and out 15 give 0, not -5.
		return Math.max(earned + rewards - out, 0);
	}

	public void confirmPurchase(Product product, int amount) {
		earned += Math.abs(amount);
		preferences.putBoolean("credits.purchasing." + product.id, false);
		preferences.putInteger("in", earned);
		preferences.flush();
		lastModified = System.currentTimeMillis();

	}

	public void consume(int amount) {
		int amt = Math.abs(amount);
		// Rewards pay first and only the shortfall is added to out: rewards 5 and amount 8 leave
		// rewards at -3, so amt becomes 3, rewards 0 and out grows by 3.
		if (rewards > 0) {
			rewards -= amt;
			amt = 0;
			if (rewards < 0) {
				amt = Math.abs(rewards);
				rewards = 0;
			}

		}
		out += amt;

		preferences.putInteger("out", out);
		preferences.putInteger("rewards", rewards);
		preferences.flush();
		lastModified = System.currentTimeMillis();

	}

	public void earn(int amount) {
		earned += Math.abs(amount);
		preferences.putInteger("in", earned);
		preferences.flush();
		lastModified = System.currentTimeMillis();

	}

	public void earnReward(int amount) {
		rewards += Math.abs(amount);
		preferences.putInteger("rewards", rewards);
		preferences.flush();
		lastModified = System.currentTimeMillis();

	}

	public boolean isPurchasing(Product product) {
		return false;
	}

	public void load() {
		preferences = Gdx.app.getPreferences("pridanix.settings");

		earned = preferences.getInteger("in", 0);
		out = preferences.getInteger("out", 0);

		// With no stored value, play starts with INITIAL_CREDITS reward credits.
		rewards = preferences.getInteger("rewards", INITIAL_CREDITS);

		//import old credits if any
		int imported = preferences.getInteger("credits", 0);
		// A positive "credits" entry is added to earned once, then zeroed and saved, so the next
		// load does not add it again.
		if (imported > 0) {
			Ge.log.i("Imported credits " + imported);
			earned += imported;
			preferences.putInteger("credits", 0);
			save();
		}

	}

	public int purchased() {
		return earned;
	}

	public void requestPurchase(Product product) {
		C.events.onPurchase(product);
		lastModified = System.currentTimeMillis();

	}

	public void reset() {
		rewards = INITIAL_CREDITS;
		preferences.putInteger("rewards", rewards);
		preferences.flush();
	}

	public void restorePurchase(Product product) {
		C.events.onRestorePurchase(product);
	}

	public void save() {
		preferences.putInteger("in", earned);
		preferences.putInteger("out", out);
		preferences.putInteger("rewards", rewards);
		preferences.flush();

	}

}
