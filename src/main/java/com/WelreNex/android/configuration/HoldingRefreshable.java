/*
 * Extends fy with a getter for the holding ViewGroup and a started() notification.
 */
package com.WelreNex.android.configuration;

import android.view.ViewGroup;

import com.WelreNex.postitial.obfuscated.fy;

public interface HoldingRefreshable extends fy {
	ViewGroup getHolder();

	void started();
}
