/*
 * Adapts the Chartboost SDK to the InterstitialAd interface. It registers with the shared
 * Chartboost instance on construction and forwards the activity's lifecycle calls and back presses
 * to it.
 */
package com.pridanix.ad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.pridanix.A;

public class AndroidInterstitialAd implements InterstitialAd {
	private Chartboost cb;
	private Activity application;

	public AndroidInterstitialAd(Activity application) {
		this.application = application;
		
		cb = Chartboost.sharedChartboost();
		cb.onCreate(application, A.skinConfig.getChartboostAppId(), A.skinConfig.getChartboostAppSignature(), null);
	}
	
	/**
	 * Shows Chartboost's default interstitial; the location argument is not passed on.
	 */
	public void display(String location) {
		cb.showInterstitial();
	}
	
	public boolean onBackPressed() {
		return cb.onBackPressed();
	}
	
	public void onDestroy() {
		cb.onDestroy(application);
	}
	
	public void onPause() {
	}
	
	public void onStart() {
		cb.onStart(application);
	}
	
	public void onStop() {
		cb.onStop(application);
	}
}
