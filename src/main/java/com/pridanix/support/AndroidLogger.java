/*
 * Forwards the engine's Log calls to android.util.Log under Ge.TAG; e and i log at error and info
 * level, while both s and v log at verbose level.
 */
package com.pridanix.support;

import fabrica.ge.Ge;
import fabrica.ge.utils.Log;

public class AndroidLogger implements Log  {
	@Override
	public void e(String s) {
		android.util.Log.e(Ge.TAG, s);
	}
	
	@Override
	public void e(String s, Throwable t) {
		android.util.Log.e(Ge.TAG, s, t);
	}
	
	@Override
	public void i(String s) {
		android.util.Log.i(Ge.TAG, s);
	}
	
	@Override
	public void s(String s) {
		android.util.Log.v(Ge.TAG, s);
	}
	
	@Override
	public void v(String s) {
		android.util.Log.v(Ge.TAG, s);
	}
}
