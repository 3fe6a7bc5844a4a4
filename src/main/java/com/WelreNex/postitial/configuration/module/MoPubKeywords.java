/*
 * Stores keywords in the static MoPubAdProvider.keywords, logging and ignoring any value
 * containing & or =, which keeps the previous keywords.
 */
package com.WelreNex.postitial.configuration.module;

import android.util.Log;

import com.WelreNex.mopub.sdk.MoPubAdProvider;

public class MoPubKeywords {

	public static final void setKeywords(final String keywords){

		if(keywords.contains("&") || keywords.contains("=")){
			Log.e("MoPub", "Keywords cannot contain & or =");
			return;
		} else{
			MoPubAdProvider.keywords = keywords;
		}
		     
	}
	
}
