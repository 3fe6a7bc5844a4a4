/*
 * Hands ad loading to a PostitialAdProvider and tells it about lifecycle events. loadAd forwards
 * all its arguments unchanged. adHidden and started first run the superclass logic, then call the
 * provider's onAdClosed or onAdStarted.
 */
package com.WelreNex.android.configuration;

import android.content.Context;
import android.view.ViewGroup;

import com.WelreNex.data.pojos.TerminationType;

import java.util.List;

import llc.ufwa.concurrency.Callback;
import llc.ufwa.data.resource.provider.ResourceProvider;

public class AdProviderWrappedRefreshable extends DefaultRefreshable {
	
	private final PostitialAdProvider adProvider;
	
	public AdProviderWrappedRefreshable(
			Context c,
			ResourceProvider<TerminationType> terminationProvider, 
			ResourceProvider<List<Integer>> typesProvider,
			ResourceProvider<String> appKeyProvider,
			PostitialAdProvider p) {
		super(c, terminationProvider, typesProvider, appKeyProvider);
		
		this.adProvider = p;
	}
	
	@Override
	public void adHidden(int requestCount) {
		// The superclass updates its state before the provider is told the ad closed.
		super.adHidden(requestCount);
		
		adProvider.onAdClosed();
	}
	
	@Override
	protected void loadAd(AdSpec spec, String appkey, ViewGroup adAnchor, Callback<Void, LoadedParams> callback, boolean paused) {
		adProvider.loadAd(spec, appkey, adAnchor, callback, paused);
	}
	
	@Override
	public void started() {
		super.started();
		adProvider.onAdStarted();
	}

}
