/*
 * Declares the public surface of an ad controller: version and device ID queries, Activity pause
 * and resume hooks, and registration of listeners for ad suitability, timeout, impression,
 * request, retrieval, load and app completion. It also offers a manual launch entry point, a way
 * to disable for a duration, and access to the configuration. The interface carries no behaviour
 * of its own; implementations decide how listeners are stored and called.
 */
package com.WelreNex.postitial;

import android.app.Activity;

import com.WelreNex.postitial.launcher.AdLoadedListener;
import com.WelreNex.postitial.launcher.OnAdImpressionListener;
import com.WelreNex.postitial.launcher.OnAdRequestedListener;
import com.WelreNex.postitial.launcher.OnAdRetrievedListener;
import com.WelreNex.postitial.launcher.OnAdSuitableListener;
import com.WelreNex.postitial.launcher.OnAdTimeoutListener;
import com.WelreNex.postitial.launcher.OnAppDoneListener;
import com.WelreNex.postitial.obfuscated.AdConfiguration;
import com.WelreNex.postitial.obfuscated.ManualLaunchRequest;

public interface PostitialAds {
	
	public String getVersion();
	
	void onPaused(final Activity mActivity);

	void onResumed(final Activity mActivity);
	
	public void addOnAdSuitableListener(final OnAdSuitableListener pOnImageAdSuitableListener);
	
	public void addOnAdTimeoutListener(final OnAdTimeoutListener pOnImageAdTimeoutListener);
	
	public void addOnAdImpressionListener(final OnAdImpressionListener pOnAdImpressionListener);
	
	public void addOnAdRequestedListener(final OnAdRequestedListener pOnAdRequestedListener);
	
	public void addOnAdRetrievedListener(final OnAdRetrievedListener pOnAdRetrievedListener);
	
	public void addOnAppDoneListener(final OnAppDoneListener pOnAppDoneListener);
	
	public void disableFor(final long pDurationMillis);

	public void manualLaunchAd(final ManualLaunchRequest pManualLaunchRequest);
	
	public String getDeviceID();

	public void addOnAdLoadedListener(AdLoadedListener pOnAdLoadedListener);

	AdConfiguration getConfiguration();
}
