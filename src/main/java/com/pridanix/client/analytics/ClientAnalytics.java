/*
 * Implements the core Analytics interface by forwarding each call to AnalyticsManager.event. Each
 * call passes an event name, a 0, and then alternating key and value pairs.
 */
package com.pridanix.client.analytics;

import com.pridanix.client.analytics.client.AnalyticsManager;
import com.pridanix.client.credits.Product;
import com.pridanix.core.analytics.Analytics;

/**
 * Hands the game's tracking calls to AnalyticsManager's event tracker.
 */
public class ClientAnalytics implements Analytics {

	@Override
	public void trackLevelStart(int level) {
		AnalyticsManager.event("Level.Start", 0, "level", level);
	}

	@Override
	public void trackObjective(String objective) {
		AnalyticsManager.event("Objective", 0, "objective", objective);
	}

	@Override
	public void trackLevelEnd(int level, boolean completed) {
		// Example: trackLevelEnd(3, false) sends Level.End with level 3 and completed false.
		AnalyticsManager.event("Level.End", 0, "level", level, "completed", completed);
	}

	@Override
	public void trackScreen(String screen) {
		AnalyticsManager.event("Screen", 0, "screen", screen);
	}

	@Override
	public void trackPurchase(Product product) {
		// product must be non-null; its id and price become the event's two parameters.
		AnalyticsManager.event("Purchase", 0, "product", product.id, "price", product.price);
	}
}
