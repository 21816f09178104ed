package com.brameno.ad.sdk.settings;

import com.brameno.ad.sdk.config.AdConfig;
import com.brameno.ad.sdk.config.ConfigEntry;
import com.brameno.ad.sdk.config.ConfigGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds process-wide ad settings in static fields. Every instance of the app shares one copy, and
 * reset() returns most of it to an empty state.
 */
public final class AppSettings {
	
	// ============================
	// Static Properties
	// ============================
	public static HashMap<String, ArrayList<AdConfig>> adsByPlacement;
	public static HashMap<String, String> defaultValues;
	public static HashMap<String, String> configValues;
	public static HashMap<String, HashMap<String, ConfigGroup>> trackingEvents;
	public static HashMap<String, String> cachedValues;
	private static HashMap<String, String> prefCache;
	private static HashMap<String, Object> _extras;
	// ============================
	// Public Static Properties
	// ============================
	public static String vastTag, endpoint, baseUrl, userAgent, country, language, placementId,
			adUnitId, sessionId, appId, clientId;
	public static int retryCount;
	public static double duration, skipOffset, volume;
	public static boolean testMode, debugEnabled;
	public static ArrayList<ConfigEntry> adSlots;
	// ===========================
	// Getters
	// ===========================
	public static HashMap<String, String> getDefaultValues() {
		defaultValues = normalizeMap(defaultValues);
		return defaultValues;
	}
	
	public static HashMap<String, String> getConfigValues() {
		configValues = normalizeMap(configValues);
		return configValues;
	}
	
	/**
	 * Creates the map on first access, so callers always get a non-null map. Entries added to it
	 * stay until reset().
	 */
	public static HashMap<String, ArrayList<AdConfig>> getAdsByPlacement() {
		if (adsByPlacement == null) {
			adsByPlacement = new HashMap<String, ArrayList<AdConfig>>();
		}
		return adsByPlacement;
	}
	
	public static HashMap<String, String> normalizeMap(HashMap<String, String> map) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		return map;
	}
	
	// ============================
	// Public Methods / Functions
	// ============================
	public static ArrayList<ConfigEntry> getAdSlots() {
		if (adSlots == null) {
			adSlots = new ArrayList<ConfigEntry>();
		}
		return adSlots;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made by callers are seen by putExtra and
	 * getExtras.
	 */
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
		_extras.put(key, value);
	}
	
	public static void setExtras(HashMap<String, Object> values) {
		if (_extras == null) {
			_extras = new HashMap<String, Object>();
		}
		// Stores the caller's own map, so later changes to it on either side are shared.
		_extras = values;
	}
	
	// =========================================================
	// Reset all properties to their empty state
	// =========================================================
	public static void reset() {
		adsByPlacement = null;
		_extras = null;
		configValues = null;
		prefCache = null;
		cachedValues = null;
		trackingEvents = null;
		defaultValues = null;
		adSlots = null;
		baseUrl = "";
		userAgent = "";
		country = "";
		language = "";
		placementId = "";
		adUnitId = "";
		sessionId = "";
		clientId = "";
		appId = "";
		vastTag = null;
		
		endpoint = "";
		testMode = false;
	}
}
