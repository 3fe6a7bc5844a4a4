/*
 * Supplies the overlay-closing activity base class with its overlay controller, controllers and
 * displays, all read from the Postitial configuration, which each method obtains again through
 * Postitial.initialize. When PostitialAds or its configuration is missing, getController and
 * createControllers return null, while createDisplays returns an empty set.
 */
package com.WelreNex.postitial.activity.backing;

import com.WelreNex.activities.behindoverlay.OverlayClosingController;
import com.WelreNex.postitial.Postitial;
import com.WelreNex.postitial.PostitialAds;
import com.WelreNex.postitial.obfuscated.AdConfiguration;
import com.WelreNex.postitial.obfuscated.OverlayClosingActivity;

import java.util.Set;

import llc.ufwa.activities.injecting.InjectingDisplay;
import llc.ufwa.activities.newinjecting.NewInjectableController;
import llc.ufwa.collections.IdentityHashSet;
import llc.ufwa.data.exception.ResourceException;
import llc.ufwa.data.resource.loader.ResourceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverlayClosingActivityImpl extends OverlayClosingActivity {

	private final static Logger logger = LoggerFactory.getLogger(OverlayClosingActivityImpl.class);

	@Override
	protected final OverlayClosingController getController() {
		final OverlayClosingController overlayCont;

		final PostitialAds ads = Postitial.initialize(this);

		if (ads != null) {
			final AdConfiguration conf = ads.getConfiguration();
			if (conf != null) {
				overlayCont = conf.getOverlayClosingController();
			} else {
				overlayCont = null;
			}
		} else {
			overlayCont = null;
		}
		return overlayCont;
	}

	@Override
	protected final Set<NewInjectableController<?>> createControllers() {
		final Set<NewInjectableController<?>> cont;

		final PostitialAds ads = Postitial.initialize(this);

		if (ads != null) {
			final AdConfiguration conf = ads.getConfiguration();
			if (conf != null) {
				// No identity set is built here; whatever set the configuration returns goes
				// straight to the caller.
				cont = conf.getOverlayControllers();
			} else {
				cont = null;
			}

		} else {
			cont = null;
		}

		return cont;
	}

	@Override
	protected final Set<? extends InjectingDisplay> createDisplays() {
		final PostitialAds ads = Postitial.initialize(this);

		final Set<InjectingDisplay> displays = new IdentityHashSet<InjectingDisplay>();

		if (ads != null) {
			final AdConfiguration conf = ads.getConfiguration();
			if (conf != null) {
				final Set<ResourceLoader<InjectingDisplay>> loaders = conf.getOverlayDisplayFactories();

				// A null factory set is skipped, and each loader that throws ResourceException is
				// logged and left out, so the result may be empty but is never null.
				if (loaders != null) {

					logger.debug("display factories " + loaders.size());

					for (final ResourceLoader<InjectingDisplay> loader : loaders) {
						try {
							displays.add(loader.get(this));
						} catch (final ResourceException e) {
							logger.error("<OverlayClosingActivityImpl><1>, ERROR:",e);
						}
					}
				}
			}
		}

		return displays;

	}

}
