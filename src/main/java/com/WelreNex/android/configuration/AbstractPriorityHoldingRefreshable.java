/*
 * Orders candidate ad specs by device orientation and starts loading them one at a time. getList
 * turns server type ids into AdSpec values through the subclass's interpret, records the id for
 * each spec in translateMap, drops VIDEO when the bad-video flag is set, and moves interstitials
 * that don't match the current orientation to the end. loadAds takes such a list. When the list is
 * empty, it marks the request as failed. Otherwise it removes the first spec, loads it through the
 * subclass's loadAd, and gives the remaining specs to a LoadAdCallback.
 */
package com.WelreNex.android.configuration;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.WelreNex.android.resource.drawable.AssetsRunnable;
import com.WelreNex.data.pojos.TerminationType;
import com.WelreNex.postitial.obfuscated.LoadAdCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import llc.ufwa.OrientationListener;
import llc.ufwa.concurrency.AlwaysCatchingHandler;
import llc.ufwa.concurrency.Callback;
import llc.ufwa.data.resource.provider.ResourceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPriorityHoldingRefreshable extends AbstractHoldingRefreshable {
	public static final Logger logger = LoggerFactory.getLogger(AbstractPriorityHoldingRefreshable.class);
	
	/**
	 * Used by getList: on a portrait device the LANDSCAPES members are demoted, and on a landscape
	 * device the PORTRAITS members are.
	 */
	public static final Set<AdSpec> LANDSCAPES = new HashSet<AdSpec>();
	public static final Set<AdSpec> PORTRAITS = new HashSet<AdSpec>();
	
	static {
		LANDSCAPES.add(AdSpec.STATIC_INTERSTITIAL_LANDSCAPE);
		LANDSCAPES.add(AdSpec.RICH_MEDIA_INTERSTITIAL_LANDSCAPE);
		LANDSCAPES.add(AdSpec.TABLET_STATIC_INTERSTITIAL_LANDSCAPE);
		LANDSCAPES.add(AdSpec.TABLET_RICH_MEDIA_INTERSTITIAL_LANDSCAPE);
		
		PORTRAITS.add(AdSpec.STATIC_INTERSTITIAL);
		PORTRAITS.add(AdSpec.TABLET_STATIC_INTERSTITIAL);
	}
	
	/**
	 * The put runs before the null check, so an id that interpret maps to null is still stored
	 * under a null key. When two ids map to the same spec, the later id wins.
	 */
	public final Map<AdSpec, Integer> translateMap = new HashMap<AdSpec, Integer>();

	public AbstractPriorityHoldingRefreshable(
			Context context,
			ResourceProvider<TerminationType> terminationProvider,
			ResourceProvider<String> appKeyProvider) {
		
		super(context, terminationProvider, appKeyProvider);
		
		// Enabled in the constructor, so getList and getOrientation can read the orientation as
		// soon as the object exists.
		orientationListener = new OrientationListener(context);
		orientationListener.enable();
	}
	
	protected abstract AdSpec interpret(int remoteId);
	
	protected final List<AdSpec> getList(List<Integer> types) {
		
		final List<AdSpec> ret = new ArrayList<AdSpec>();
		for (int t : types) {
			AdSpec spec = interpret(t);
			
			this.translateMap.put(spec, t);
		
			if (spec != null) {
				ret.add(spec);
			}
		}
		
		/*
		 * if we have bad video, drop it
		 */
		if(AssetsRunnable.isBadVideo()) {
			ret.remove(AdSpec.VIDEO);
		}
		
		// Example on a portrait device: ret = [STATIC_INTERSTITIAL, STATIC_INTERSTITIAL_LANDSCAPE,
		// VIDEO] gives maybe = [STATIC_INTERSTITIAL_LANDSCAPE]. Removing and re-adding it yields
		// [STATIC_INTERSTITIAL, VIDEO, STATIC_INTERSTITIAL_LANDSCAPE], and the relative order
		// within each group is kept.
		final List<AdSpec> maybe = new ArrayList<AdSpec>(ret);

		// specs that don't fit the current orientation go to the back of the line
		if (orientationListener.isPortrait()) {
			logger.debug("we are portrait");
			maybe.retainAll(LANDSCAPES);
		} else if (orientationListener.isLandscape()) {
			logger.debug("we are landscape");
			maybe.retainAll(PORTRAITS);
		} else {
			// Orientation is neither portrait nor landscape, so nothing is demoted and the order
			// stays as the server sent it.
			maybe.clear();
		}
		
		ret.removeAll(maybe);
		
		ret.addAll(maybe);
		
		for (AdSpec spe : ret) {
			logger.debug("sorted " + spe);
		}
		
		return ret;
	}
	
	public Integer getOrientation() {
		return orientationListener.getCurrentOrientation();
	}
	
	private final OrientationListener orientationListener;
	public final Handler handler = new AlwaysCatchingHandler();
	
	protected abstract void loadAd(AdSpec spec, String appkey, ViewGroup adAnchor, Callback<Void, LoadedParams> callback, boolean paused);
	
	/**
	 * The caller's types list is changed: its first element is removed before loading.
	 */
	public final void loadAds(final String appkey, List<AdSpec> types, final ViewGroup adAnchor, final int requestCount, final boolean paused) {
		
		if (! states.hasAssets()) {
			downloadAssets();
		}
		
		if (types.size() == 0) {
			logger.info("No ad types from server to load");
			synchronized(states) {
				// Checked under the states lock, so an outdated request whose count no longer
				// matches can't mark a newer request as failed.
				if (requestCount == states.getRequestCount()) {
					logger.info("AD COULDNT LOADED");
					
					if (ENABLE_TOAST) {
						Toast.makeText(context, "AD COULDNT BE LOADED", Toast.LENGTH_SHORT).show();
					}
					
					states.setLoading(false);
					states.setLoadFailed(true);
					
					states.setLoadedType(-1);
				}
			}
			return;
		}
		
		if (types.size() != 0) {
			// After this removal the list handed to LoadAdCallback holds only the specs not yet
			// tried.
			final AdSpec firstSpec = types.remove(0);
			
			final LoadAdCallback cur = new LoadAdCallback(this, requestCount, firstSpec, adAnchor, appkey, types, paused);

			loadAd(firstSpec, appkey, adAnchor, cur, paused);
		}
	}
}
