/*
 * Abstract base for a postitial ad provider that stores caller-supplied callbacks, a Context and a
 * Handler, and exposes them through getters for subclasses and callers. Its five constructors take
 * more arguments as they go; the shorter ones fill in missing callbacks with fixed default
 * instances, and the first two leave the click-through callback null. Orientation locking is
 * passed straight to the stored callbacks. The controller and display factory methods each return
 * a new empty set, and the start, close and back hooks do nothing by default.
 */
package com.WelreNex.android.configuration;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.WelreNex.postitial.obfuscated.be;
import com.WelreNex.postitial.obfuscated.bf;
import com.WelreNex.postitial.obfuscated.bg;
import com.WelreNex.postitial.obfuscated.bh;
import com.WelreNex.postitial.obfuscated.bi;

import java.util.HashSet;
import java.util.Set;

import llc.ufwa.activities.injecting.InjectingDisplay;
import llc.ufwa.activities.newinjecting.NewInjectableController;
import llc.ufwa.collections.IdentityHashSet;
import llc.ufwa.concurrency.Callback;
import llc.ufwa.data.resource.loader.ResourceLoader;
import llc.ufwa.data.resource.provider.ResourceProvider;

public abstract class DefaultPostitialAdProvider implements PostitialAdProvider {

	private final Callback<Void, Void> hideCallback;
	private final Context context;
	private final Handler handler;
	/**
	 * lockLandscape forwards to this callback; only the first constructor builds its own default,
	 * and the others take it from the caller.
	 */
	private final Callback<Void, Boolean> lockLandscapeCallback;
	private final Callback<Void, Boolean> lockPortraitCallback;

	private final Callback<Void, Void> closeSessionCallback;

	private final Callback<Void, Void> adViewingCallback;
	
	/**
	 * Null when either of the first two constructors is used, so getClickedThroughCallBack can
	 * return null.
	 */
	private final Callback<Void, Void> clickThroughCalled;

	/**
	 * Each instance starts with its own default provider; the constructor taking an orientation provider or setOrientationProvider replaces it.
	 */
	private ResourceProvider<Integer> orientationProvider = new be(this);

	/**
	 * Shortest constructor: builds default instances for landscape locking and ad viewing, leaves
	 * click-through null, and keeps the field's default orientation provider.
	 */
	public DefaultPostitialAdProvider(final Context context, Callback<Void, Void> hideCallback, Callback<Void, Void> closeSessionCallback, 
			Callback<Void, Boolean> lockPortraitCallback, Handler handler) {
		lockLandscapeCallback = new bh(this);
		adViewingCallback = new bi(this);
		this.clickThroughCalled = null;
		
		this.lockPortraitCallback = lockPortraitCallback;
				
		this.closeSessionCallback = closeSessionCallback;
		
		this.handler = handler;
		this.context = context;
		this.hideCallback = hideCallback;
	}
	
	/**
	 * Same as the previous constructor except that the landscape lock callback comes from the
	 * caller; only the ad-viewing callback is defaulted.
	 */
	public DefaultPostitialAdProvider(final Context context, Callback<Void, Void> hideCallback, Callback<Void, Void> closeSessionCallback, 
			Callback<Void, Boolean> lockPortraitCallback,
			Callback<Void, Boolean> lockLandscapeCallback, Handler handler) {
		adViewingCallback = new bg(this);
		this.clickThroughCalled = null;
		
		this.lockLandscapeCallback = lockLandscapeCallback;
		this.lockPortraitCallback = lockPortraitCallback;
				
		this.closeSessionCallback = closeSessionCallback;
		
		this.handler = handler;
		this.context = context;
		this.hideCallback = hideCallback;
	}
	
	/**
	 * Only the ad-viewing callback is defaulted here; every other callback is stored as given.
	 */
	public DefaultPostitialAdProvider(final Context context, Callback<Void, Void> hideCallback, Callback<Void, Void> closeSessionCallback, 
			Callback<Void, Boolean> lockPortraitCallback,
			Callback<Void, Boolean> lockLandscapeCallback, Callback<Void, Void> clickThroughCalled, Handler handler) {
		adViewingCallback = new bf(this);
		this.clickThroughCalled = clickThroughCalled;
		
		this.lockLandscapeCallback = lockLandscapeCallback;
		this.lockPortraitCallback = lockPortraitCallback;
				
		this.closeSessionCallback = closeSessionCallback;
		
		this.handler = handler;
		this.context = context;
		this.hideCallback = hideCallback;
	}

	/**
	 * Every callback comes from the caller; the orientation provider stays the field default.
	 */
	public DefaultPostitialAdProvider(final Context context, Callback<Void, Void> hideCallback, Callback<Void, Void> closeSessionCallback, 
			Callback<Void, Boolean> lockPortraitCallback,
			Callback<Void, Boolean> lockLandscapeCallback, Callback<Void, Void> clickThroughCalled, Callback<Void, Void> adViewingCallback, Handler handler) {
		this.adViewingCallback = adViewingCallback;
		this.clickThroughCalled = clickThroughCalled;
		
		this.lockLandscapeCallback = lockLandscapeCallback;
		this.lockPortraitCallback = lockPortraitCallback;
				
		this.closeSessionCallback = closeSessionCallback;
		
		this.handler = handler;
		this.context = context;
		this.hideCallback = hideCallback;
	}

	public DefaultPostitialAdProvider(final Context context, Callback<Void, Void> hideCallback, Callback<Void, Void> closeSessionCallback, 
			Callback<Void, Boolean> lockPortraitCallback,
			Callback<Void, Boolean> lockLandscapeCallback, Callback<Void, Void> clickThroughCalled, Callback<Void, Void> adViewingCallback, ResourceProvider<Integer> orientationProvider, Handler handler) {
		// Field initializers run before this body, so a default provider is still created and then
		// overwritten here.
		this.orientationProvider = orientationProvider;
		this.adViewingCallback = adViewingCallback;
		this.clickThroughCalled = clickThroughCalled;
		
		this.lockLandscapeCallback = lockLandscapeCallback;
		this.lockPortraitCallback = lockPortraitCallback;
				
		this.closeSessionCallback = closeSessionCallback;
		
		this.handler = handler;
		this.context = context;
		this.hideCallback = hideCallback;
	}
	
	/**
	 * Each call returns a new empty HashSet, so a caller adding to it does not change what later
	 * calls return.
	 */
	@Override
	public Set<NewInjectableController<?>> createDisplayControllers() {
		return new HashSet<NewInjectableController<?>>();
	}

	/**
	 * The ad-viewing sets are IdentityHashSet instances rather than HashSet, unlike the display
	 * variants; each call still returns a new empty set.
	 */
	@Override
	public Set<NewInjectableController<?>> createAdViewingControllers() {
		return new IdentityHashSet<NewInjectableController<?>>();
	}

	@Override
	public Set<ResourceLoader<Activity, ? extends InjectingDisplay>> createDisplayFactories() {
		return new HashSet<ResourceLoader<Activity, ? extends InjectingDisplay>>();
	}

	@Override
	public Set<ResourceLoader<Activity, ? extends InjectingDisplay>> createAdViewingDisplayFactories() {
		return new IdentityHashSet<ResourceLoader<Activity, ? extends InjectingDisplay>>();
	}

	public Callback<Void, Void> getAdViewingCallback() {
		return adViewingCallback;
	}
	
	public Callback<Void, Void> getClickedThroughCallBack() {
		return clickThroughCalled;
	}

	public Callback<Void, Void> getCloseSessionCallback() {
		return closeSessionCallback;
	}
	
	public Context getContext() {
		return context;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * Declared final, so subclasses cannot replace the hide callback returned here.
	 */
	public final Callback<Void, Void> getHideOverlayCallback() {
		return hideCallback;
	}

	public ResourceProvider<Integer> getOrientationProvider() {
		return orientationProvider;
	}

	/**
	 * Returns false by default; a subclass overrides this to report true.
	 */
	@Override
	public boolean isBackOverriden() {
		return false;
	}

	/**
	 * No-op hook; subclasses override this and onAdStarted to react to those events.
	 */
	@Override
	public void onAdClosed() {
	}

	@Override
	public void lockLandscape(boolean toLock) {
		// Passes toLock straight through with no null check, so the stored callback must be
		// non-null.
		lockLandscapeCallback.call(toLock);
	}
	
	@Override
	public void lockPortrait(boolean toLock) {
		lockPortraitCallback.call(toLock);
	}

	@Override
	public void onAdStarted() {
	}

	/**
	 * Replaces whichever provider the field default or a constructor set.
	 */
	public void setOrientationProvider(ResourceProvider<Integer> orientationProvider) {
		this.orientationProvider = orientationProvider;
	}
}
