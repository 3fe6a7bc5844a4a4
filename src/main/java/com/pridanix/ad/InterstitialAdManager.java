/*
 * Decides whether to show an interstitial and forwards activity lifecycle events to an
 * InterstitialAd backend. Flags kept in the private "adSettings" SharedPreferences gate display.
 * onStart asks for a startup interstitial, and onStop records that the first load is over, so the
 * very first launch never shows one.
 */
package com.pridanix.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pridanix.core.api.ad.InterstitialLocation;
import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.support.RenrevexUtils;

public class InterstitialAdManager {
	private static final String AD_SETTINGS = "adSettings";
	private static final String HAS_PERFORMED_IN_GAME_PURCHASE = "hasPerformedInGamePurchase";
	private static final String IS_FIRST_SESSION = "isFirstSession";
	private static final String IS_FIRST_TIME_LOADING = "isFirstTimeLoading";

	private Activity activity;
	private double timestamp;
	
	private InterstitialAd interstitialAd = null;
	
	private boolean enabled = true;
	
	public InterstitialAdManager(Activity activity, InterstitialAd interstitialAd) {
		this.activity = activity;
		this.interstitialAd = interstitialAd;
		
		enabled = true;
		timestamp = System.currentTimeMillis();
	}

	/**
	 * True only when the first-load flag has been cleared, the manager is enabled and
	 * RenrevexUtils.isPurchased() is false. The flag defaults to true when unset, so a fresh
	 * install returns false until onStop has run once.
	 */
	private boolean canDisplayInterstitial()
	{
		boolean canDisplayInterstitial = true;
		
		SharedPreferences settings = activity.getSharedPreferences(AD_SETTINGS, Context.MODE_PRIVATE);
		
		boolean isFirstTime = settings.getBoolean(IS_FIRST_TIME_LOADING, true);
		
		canDisplayInterstitial &= !isFirstTime;
		canDisplayInterstitial &= enabled;
		canDisplayInterstitial &= !RenrevexUtils.isPurchased();
		
		return canDisplayInterstitial;
	}
	
	/**
	 * Shows the ad and logs an Ad.ShowInterstitial analytics event only when display is allowed
	 * and a backend is present; otherwise it does nothing.
	 */
	public void displayInterstitial(String location, boolean force) 
	{
		timestamp = System.currentTimeMillis();
		
		if (canDisplayInterstitial()) {
			if (this.interstitialAd != null) {
				interstitialAd.display(location);
				AnalyticsManager.event("Ad.ShowInterstitial", 100, "location", location);
			}
		}
	}
	
	/**
	 * Unlike displayInterstitial, these delegates require a non-null interstitialAd.
	 */
	public boolean onBackPressed() {
		return interstitialAd.onBackPressed();
	}
	
	public void onDestroy() {
		interstitialAd.onDestroy();
	}
	
	public void onStart() {
		interstitialAd.onStart();
		// Runs after the backend's onStart; from the second launch on, this shows the startup ad
		// unless the manager is disabled or purchased.
		displayInterstitial(InterstitialLocation.LOCATION_STARTUP, false);
	}
	
	public void onStop() {
		interstitialAd.onStop();
		setNotFirstSession();
		setNotFirstTimeLoading();
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setInGamePurchasePerformed() {
		SharedPreferences settings = activity.getSharedPreferences(AD_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(HAS_PERFORMED_IN_GAME_PURCHASE, true);
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.commit();
	}
	
	public void setNotFirstSession() {
		SharedPreferences settings = activity.getSharedPreferences(AD_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_FIRST_SESSION, false);
		editor.commit();
	}
	
	public void setNotFirstTimeLoading() {
		SharedPreferences settings = activity.getSharedPreferences(AD_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_FIRST_TIME_LOADING, false);
		editor.commit();
	}
}
