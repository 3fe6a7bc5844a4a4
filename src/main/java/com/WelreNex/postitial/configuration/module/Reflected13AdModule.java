/*
 * Ad module that, when its base class asks for a refreshable, builds a MoPubAdProvider from the
 * given context, callbacks and handler and wraps it in an AdProviderWrappedRefreshable. The
 * display, controller and back-handling overrides all delegate to that provider, so they need
 * createRefreshable to have run first; before that, adProvider is null. getPI and getCV return
 * fixed values.
 */
package com.WelreNex.postitial.configuration.module;

import android.content.Context;
import android.os.Handler;

import com.WelreNex.android.configuration.AdProviderWrappedRefreshable;
import com.WelreNex.android.configuration.DefaultAdModule;
import com.WelreNex.android.configuration.HoldingRefreshable;
import com.WelreNex.android.configuration.PostitialAdProvider;
import com.WelreNex.android.configuration.PostitialControlObject;
import com.WelreNex.mopub.sdk.MoPubAdProvider;

import java.util.Set;

import llc.ufwa.concurrency.Callback;
import llc.ufwa.data.resource.provider.DefaultResourceProvider;
import llc.ufwa.data.resource.provider.ResourceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Reflected13AdModule extends DefaultAdModule {

	private final static Logger logger = LoggerFactory.getLogger(Reflected13AdModule.class);
	/**
	 * Set only in createRefreshable; a later call replaces it with a new provider, and the
	 * delegating methods then use the newest one.
	 */
	private PostitialAdProvider adProvider;
	
	public Reflected13AdModule(final Context con, final PostitialControlObject con1) {
		super(con, con1);
	}

	@Override
	protected HoldingRefreshable createRefreshable(final Context con, final Handler handler,
			final ResourceProvider trackerProvider, final DefaultResourceProvider adProviderProvider,
			final Callback bundleCallback, final Callback clickCallback, final Callback blobCallback, final Callback errorCallback,
			final Callback preLoadCallback, final Callback scheduleCallback, final ResourceProvider gpsProvider) {
		// The same provider instance is kept in the field and handed to the refreshable, so the
		// refreshable and the delegating methods share it.
		adProvider = new MoPubAdProvider(con, bundleCallback, clickCallback, blobCallback, errorCallback,
				preLoadCallback, scheduleCallback, handler);
		return new AdProviderWrappedRefreshable(con, trackerProvider, adProviderProvider, gpsProvider, adProvider);
	}
	
	@Override
	public int getPI(){
		return 177;
	}
	
	@Override
	public String getCV(){
		return "AIO-716";
	}

	@Override
	public boolean isBackOverriden() {
		return adProvider.isBackOverriden();
	}

	@Override
	public Set getAdViewingDisplayFactory() {
		return adProvider.createAdViewingDisplayFactories();
	}

	@Override
	public Set getAdViewingControllers() {
		return adProvider.createAdViewingControllers();
	}

	@Override
	public Set createDisplayControllers() {
		return adProvider.createDisplayControllers();
	}

	@Override
	public Set createDisplayFactories() {
		return adProvider.createDisplayFactories();
	}
	
}
