/*
 * Runs a full-screen black activity while an ad is viewed, feeding its injecting base class the
 * displays and controllers that the Postitial configuration supplies, plus its own
 * AdViewingDisplay. Every method fetches the configuration afresh through Postitial.initialize, so
 * a missing PostitialAds or AdConfiguration yields no configured displays, no controllers and a
 * null overlay controller. The lifecycle callbacks end the viewing, by finishing and calling
 * doneWithViewing on the overlay controller, when the activity is finishing or the screen is off
 * or locked. A pause on a lit, unlocked screen posts an AdViewingPauseTask instead, and each stop
 * with a controller schedules an AdViewingStopTask three seconds later.
 */
package com.WelreNex.postitial.activity.backing;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;

import com.WelreNex.activities.behindoverlay.OverlayClosingController;
import com.WelreNex.postitial.Postitial;
import com.WelreNex.postitial.PostitialAds;
import com.WelreNex.postitial.obfuscated.OverlayDisplay;
import com.WelreNex.postitial.obfuscated.AdConfiguration;
import com.WelreNex.postitial.obfuscated.Orientation;
import com.WelreNex.postitial.obfuscated.AdViewingDisplay;
import com.WelreNex.postitial.obfuscated.AdViewingPauseTask;
import com.WelreNex.postitial.obfuscated.AdViewingStopTask;
import com.WelreNex.postitial.obfuscated.InjectingActivity;

import java.util.HashSet;
import java.util.Set;

import llc.ufwa.activities.injecting.InjectingDisplay;
import llc.ufwa.activities.newinjecting.NewInjectableController;
import llc.ufwa.collections.IdentityHashSet;
import llc.ufwa.concurrency.AlwaysCatchingHandler;
import llc.ufwa.data.exception.ResourceException;
import llc.ufwa.data.resource.loader.ResourceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdViewingActivityImpl extends InjectingActivity {

	private final static Logger logger = LoggerFactory.getLogger(AdViewingActivityImpl.class);

	/**
	 * Built once in the constructor with this activity and added last in createDisplays, so it is
	 * present even when no configuration is available.
	 */
	private final OverlayDisplay display;

	public AdViewingActivityImpl() {
		this.display = new AdViewingDisplay(this);
	}

	@Override
	protected final Set<InjectingDisplay> createDisplays() {
		final PostitialAds ads = Postitial.initialize(this);

		// An identity set keeps displays by reference, so two distinct loader results that are
		// equal both stay in the set.
		final Set<InjectingDisplay> displays = new IdentityHashSet<InjectingDisplay>();

		if (ads != null) {
			final AdConfiguration conf = ads.getConfiguration();
			if (conf != null) {

				final Set<ResourceLoader<InjectingDisplay>> loaders = conf.getAdViewingDisplayFactories();

				for (final ResourceLoader<InjectingDisplay> loader : loaders) {
					// A loader that throws ResourceException is logged and skipped, and the
					// remaining loaders and this activity's own display are still added.
					try {
						displays.add(loader.get(this));
					} catch (final ResourceException e) {
						logger.error("<OverlayClosingActivityImpl><1>, ERROR:",e);
					}
				}
			}
		}

		displays.add(this.display);

		return displays;
	}

	@Override
	protected final Set<NewInjectableController<?>> createControllers() {

		final PostitialAds ads = Postitial.initialize(this);

		final Set<NewInjectableController<?>> controllers;
		logger.debug("Getting controllers");

		// Without PostitialAds the result is an empty HashSet; with it, an identity set holding
		// the configured controllers and, when present, the overlay controller.
		if (ads != null) {
			logger.debug("Postitial not null");
			controllers = new IdentityHashSet<NewInjectableController<?>>();
			final AdConfiguration conf = ads.getConfiguration();

			if (conf != null) {
				controllers.addAll(conf.getAdViewingControllers());
			}

			final OverlayClosingController overlayCont = getController();
			if (overlayCont != null) {
				controllers.add(overlayCont);
			}

		} else {
			controllers = new HashSet<NewInjectableController<?>>();
		}

		return controllers;
	}

	/**
	 * Returns the configuration's overlay controller, or null when Postitial.initialize returns
	 * null or the configuration is null; the debug messages tell which of these cases occurred.
	 */
	private OverlayClosingController getController() {
		logger.debug("Getting controller");

		final OverlayClosingController overlayCont;

		final PostitialAds ads = Postitial.initialize(this);

		if (ads != null) {
			final AdConfiguration conf = ads.getConfiguration();

			if (conf != null) {
				logger.debug("Getting controller not null 1");
				overlayCont = conf.getOverlayClosingController();

			} else {
				logger.debug("Getting controller null 2");
				overlayCont = null;
			}

		} else {
			logger.debug("Getting controller null 1");
			overlayCont = null;
		}

		return overlayCont;
	}

	@Override
	protected final void afterInjection() {

	}

	@Override
	public void onBackPressed() {
		// Passing true moves the whole task to the back even if this activity is not its root, and
		// finish then removes this activity, so Back sends the task behind other apps.
		moveTaskToBack(true);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A plain black view fills the window as the backdrop.
		final View ll = new View(this);
		ll.setBackgroundColor(Color.BLACK);
		setContentView(ll);

		final PostitialAds ads = Postitial.initialize(this);

		final OverlayClosingController overlayCont = (ads != null) ? getController() : null;

		if (overlayCont != null) {
			final Orientation ori = overlayCont.getOrientation();
			
			if (ori != null) {

				// Maps the controller's orientation onto sensor-driven modes: NONE allows any
				// rotation, while PORTRAIT and LANDSCAPE allow only the two sensor directions of
				// that orientation; a null orientation or no controller keeps the default.
				switch (ori) {
				case NONE:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				case PORTRAIT:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					break;
				case LANDSCAPE:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
				}

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		logger.debug("onPause");

		final AlwaysCatchingHandler handler = new AlwaysCatchingHandler();

		final OverlayClosingController cont = getController();

		// A finishing activity ends the viewing directly; otherwise the screen and keyguard state
		// decide between a posted pause task and ending the viewing here.
		if (isFinishing()) {
			if (cont != null) {
				cont.doneWithViewing();
			}
		} else {

			final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			final boolean unlocked = !km.inKeyguardRestrictedInputMode();

			final PowerManager powMan = (PowerManager) getSystemService(POWER_SERVICE);

			final boolean screenOn = powMan.isScreenOn();

			// For example, turning the screen off pauses the activity with isScreenOn false, so
			// the else branch finishes it; a pause on a lit, unlocked screen posts
			// AdViewingPauseTask with the handler and the controller, which may be null.
			if (screenOn && unlocked) {

				handler.post(new AdViewingPauseTask(this, handler, cont));

			} else {

				logger.debug("screenOn " + screenOn + " " + unlocked);
				finish();
				if (cont != null) {
					cont.doneWithViewing();
				}
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		final boolean unlocked = !km.inKeyguardRestrictedInputMode();

		final PowerManager powMan = (PowerManager) getSystemService(POWER_SERVICE);

		final boolean screenOn = powMan.isScreenOn();

		if (screenOn && unlocked) {

		} else {
			// Leave the ad when the screen is off or locked
			final OverlayClosingController cont = getController();
			finish();
			if (cont != null) {
				cont.doneWithViewing();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		final OverlayClosingController cont = getController();

		if (cont != null) {
			// The stop task runs on the main looper after a 3000 ms delay and gets this activity
			// and the controller; nothing is scheduled when no controller is configured.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new AdViewingStopTask(this, cont), 3000);
		}
	}

}
