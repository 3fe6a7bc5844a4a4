/*
 * Desktop analytics tracker, shared through a lazily created singleton. The lifecycle hooks do
 * nothing, and each event is written as one "[a]"-prefixed line to Ge.log.e.
 */
package com.pridanix.client.analytics.client;

import fabrica.ge.Ge;

public class AppEventTrackerDesktop implements AppEventTrackerInterface {

	private AppEventTrackerDesktop() {}

	private static AppEventTrackerDesktop instance = null;

	public static AppEventTrackerDesktop get() {
		if(instance == null) { instance = new AppEventTrackerDesktop(); }
		return instance;
	}


	@Override public void onStart() {}
	@Override public void onStop() {}
	@Override public void onDestroy() {}
	@Override public void event(String category, int criticality) {
		Ge.log.e("[a] "+category+", criticality = "+criticality);
	}
	@Override public void event(String category, int criticality, Object... values) {
		StringBuilder b = new StringBuilder();
		// Each value is wrapped in single quotes and followed by a space, so values (3, "x") give
		// "'3' 'x' ". A null value prints as 'null'.
		for(Object o: values) {
			b.append("'"); b.append(o); b.append("' ");
		}
		Ge.log.e("[a] "+category+", criticality = "+criticality+", "+b.toString());
	}

}
