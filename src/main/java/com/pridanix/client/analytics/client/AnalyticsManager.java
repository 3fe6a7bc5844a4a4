/*
 * Static facade that forwards analytics events and lifecycle calls to the AppEventTrackerInterface
 * last passed to setEventTracker. That setter must run first, because every other method calls
 * through the field.
 */
package com.pridanix.client.analytics.client;

public class AnalyticsManager {

	static AppEventTrackerInterface eventTracker = null;
	
	public static void event(String category, int criticality) {
		eventTracker.event(category, criticality);
	}

	public static void event(String category, int criticality, Object... values) {
		eventTracker.event(category, criticality, values);
	}

	public static void onDestroy() {
		eventTracker.onDestroy();
	}

	public static void onStart() {
		eventTracker.onStart();
	}

	public static void onStop() {
		eventTracker.onStop();
	}

	public static void setEventTracker(AppEventTrackerInterface appEventTracker) {
		AnalyticsManager.eventTracker = appEventTracker;
	}
}
