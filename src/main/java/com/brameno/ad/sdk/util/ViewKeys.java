/*
 * Holds the string names for the ad, skip and timer web views and two keys, all assigned once in a
 * static initializer.
 */
package com.brameno.ad.sdk.util;

public final class ViewKeys {

	public static String adWebViewName,skipWebViewName,timerWebViewName,adDurationKey, skippableKey;
	
	static {
		adWebViewName = "adWebView";
		skipWebViewName = "skipWebView";
		timerWebViewName = "timerWebView";

		adDurationKey = "adDuration";
		skippableKey = "skippable";
	}
}
