/*
 * Immutable result of a load that carries success and refresh flags, a start callback and a
 * back-override callback. Two of its three constructors take a third boolean that they never
 * store. The two constructors without a back-override argument build a default one that receives
 * this instance.
 */
package com.WelreNex.android.configuration;

import com.WelreNex.postitial.obfuscated.bj;
import com.WelreNex.postitial.obfuscated.bk;

import llc.ufwa.concurrency.Callback;

public class LoadedParams {

	private final Callback<Void, Void> startCallback;
	private final boolean setRefresh;
	private final boolean success;
	private final Callback<Boolean, Void> backOverriden;

	/**
	 * The third boolean is ignored; the other four arguments are stored as given.
	 */
	public LoadedParams(boolean success, boolean setRefresh, boolean unused, Callback<Void, Void> startCallback,
			Callback<Boolean, Void> backOverriden) {
		this.backOverriden = backOverriden;
		this.startCallback = startCallback;
		this.setRefresh = setRefresh;
		this.success = success;
	}
	
	public LoadedParams(boolean success, boolean setRefresh, boolean unused, Callback<Void, Void> startCallback) {
		this.startCallback = startCallback;
		this.setRefresh = setRefresh;
		this.success = success;
		this.backOverriden = new bk(this);
	}

	public LoadedParams(boolean success, boolean setRefresh, Callback<Void, Void> startCallback) {
		this.startCallback = startCallback;
		this.setRefresh = setRefresh;
		this.success = success;
		this.backOverriden = new bj(this);
	}

	public Callback<Boolean, Void> getBackOverridenCallback() {
		return backOverriden;
	}

	public Callback<Void, Void> getStartCallback() {
		return startCallback;
	}

	public boolean isSetRefresh() {
		return setRefresh;
	}

	public boolean isSuccess() {
		return success;
	}

}
