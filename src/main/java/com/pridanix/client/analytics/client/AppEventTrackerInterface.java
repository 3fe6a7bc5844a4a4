/*
 * Contract that AnalyticsManager forwards to: three lifecycle hooks plus plain and value-carrying
 * events.
 */
package com.pridanix.client.analytics.client;

public interface AppEventTrackerInterface {

	void onStart();

	void onStop();

	void onDestroy();

	void event(String category, int criticality);

	void event(String category, int criticality, Object... values);

}
