/*
 * Holds process-wide ad SDK settings in public static fields and is never instantiated. Map and
 * list fields start null. The getters create an empty container on first use and store it back, so
 * repeated calls share one instance until reset() nulls it again. Scalar settings are plain fields
 * that other code reads and writes directly.
 */
package com.brameno.ad.sdk.settings;

import com.brameno.ad.sdk.config.AdConfig;
import com.brameno.ad.sdk.config.ConfigEntry;
import com.brameno.ad.sdk.config.ConfigGroup;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppSettings {
	
	// ============================
	// Static Properties
	// ============================
	public static HashMap<String, ArrayList<AdConfig>> trackingByEvent;
	public static HashMap<String, String> uiParams;
	public static HashMap<String, String> appValues;
	public static HashMap<String, HashMap<String, ConfigGroup>> vastTrackingHeaders;
	public static HashMap<String, String> sdkValues;
	private static HashMap<String, String> prefCache;
	private static HashMap<String, Object> _extras;
	// ============================
	// Public Static Properties
	// ============================
	public static String vastTag, endpoint, adType, animationDisplay, trackingUrl, vastVpaidJs, vpaidTemplateUrl,
			masterConfigUrl, appConfigUrl, appConfig, clientId;
	public static int wrapperLevels;
	public static double configRequestInterval, adRequestTimeout, configFormatVersion;
	public static boolean testMode, fullscreen;
	public static ArrayList<ConfigEntry> adMediationUrls;
	// ===========================
	// Getters
	// ===========================
	public static HashMap<String, String> getUiParams() {
		// normalizeMap only swaps null for a new empty map, and storing the result back keeps
		// later callers and direct field readers on the same map.
		uiParams = normalizeMap(uiParams);
		return uiParams;
	}
	
	public static HashMap<String, String> getAppValues() {
		appValues = normalizeMap(appValues);
		return appValues;
	}
	
	public static HashMap<String, ArrayList<AdConfig>> getTrackingByEvent() {
		if (trackingByEvent == null) {
			trackingByEvent = new HashMap<String, ArrayList<AdConfig>>();
		}
		return trackingByEvent;
	}
	
	/**
	 * Returns the given map unchanged, or a new empty map when it is null. It writes no field
	 * itself, so callers must assign the result.
	 */
	public static HashMap<String, String> normalizeMap(HashMap<String, String> map) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		return map;
	}
	
	// ============================
	// Public Methods / Functions
	// ============================
	public static ArrayList<ConfigEntry> getAdMediationUrls() {
		if (adMediationUrls == null) {
			adMediationUrls = new ArrayList<ConfigEntry>();
		}
		return adMediationUrls;
	}
	
	public static HashMap<String, Object> getExtras() {
		if (AppSettings._extras == null) {
			AppSettings._extras = new HashMap<String, Object>();
		}
		return _extras;
	}
	
	public static void putExtra(String key, Object value) {
		if (AppSettings._extras == null) {
			AppSettings._extras = new HashMap<String, Object>();
		}
		// The key and value go straight into a HashMap, so a repeated key overwrites the earlier
		// value.
		_extras.put(key, value);
	}
	
	public static void setExtras(HashMap<String, Object> values) {
		if (_extras == null) {
			_extras = new HashMap<String, Object>();
		}
		// The caller's map becomes the store itself, so later putExtra calls write into it.
		// Passing null leaves _extras null until the next getExtras or putExtra creates a new map.
		_extras = values;
	}
	
	// =========================================================
	// Reset all properties to their empty state
	// =========================================================
	public static void reset() {
		trackingByEvent = null;
		_extras = null;
		appValues = null;
		prefCache = null;
		sdkValues = null;
		vastTrackingHeaders = null;
		uiParams = null;
		adMediationUrls = null;
		adType = "";
		animationDisplay = "";
		trackingUrl = "";
		vastVpaidJs = "";
		vpaidTemplateUrl = "";
		masterConfigUrl = "";
		appConfigUrl = "";
		clientId = "";
		appConfig = "";
		// vastTag goes back to null while the other strings become empty.
		vastTag = null;
		
		endpoint = "";
		// Among the primitives only testMode is reset; wrapperLevels, configRequestInterval,
		// adRequestTimeout, configFormatVersion and fullscreen keep their values.
		testMode = false;
	}
}
