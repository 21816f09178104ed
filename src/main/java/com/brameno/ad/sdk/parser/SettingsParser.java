package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.config.AdConfig;
import com.brameno.ad.sdk.config.ConfigEntry;
import com.brameno.ad.sdk.config.ConfigGroup;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON-valued settings from the extras map and writes the results into static AppSettings
 * fields.
 */
public final class SettingsParser
{
	/**
	 * Holds only settings with a non-blank value, keyed by setting name.
	 */
	HashMap<String, String>		cachedSettings	=	new HashMap<String, String>();
	/**
	 * applyDefaults writes into this map, so later getSetting calls on this parser see the
	 * defaults it added.
	 */
	private HashMap<String,Object> settingsMap = AppSettings.getExtras();
	/**
	 * A missing key and a null value both give "", so callers test with isBlank rather than for
	 * null.
	 */
	final String getSetting(String name)
	{
		Object value = settingsMap.get(name);
		return value != null ? value.toString() : "";
	}
	
    /**
     * Picks the ad type whose "placement" array holds the configured placement and stores it in
     * AppSettings.adType. Every entry must be an object with a "placement" array, or the
     * JSONException ends the whole scan. If several types match, the last one iterated wins, and
     * JSONObject key order is not defined.
     */
    final void parseAdTypes()    throws JSONException
	{
		String adTypes = getSetting("adMediationTypes");
		if ( !DeviceUtils.isBlank(adTypes) )
		{
			JSONObject adTypeObj = new JSONObject(adTypes);
			Iterator<String> keys = adTypeObj.keys();
			while(keys.hasNext()){
				String adtype = keys.next();
				JSONObject adTypeConf = adTypeObj.getJSONObject(adtype);
				JSONArray placement =adTypeConf.getJSONArray("placement");
				// Entries with an empty placement array are skipped.
				if(!DeviceUtils.isBlank(adtype) && (placement != null && placement.length() > 0)){
					matchPlacement(adtype, placement);
				}
			}
		}
	}
    /**
     * Matching ignores case; the configured placement is trimmed but array entries are not.
     * Without a "placement" setting nothing changes.
     */
    private void matchPlacement(String adType, JSONArray placementArray) throws JSONException{
        if(settingsMap.get("placement") != null){
        String placement = settingsMap.get("placement").toString().trim();
        for(int i=0;i<placementArray.length();i++){
            if( placementArray.getString(i).equalsIgnoreCase(placement))
                AppSettings.adType = adType;
        }
        }
    }
    /**
     * Blank values are not stored, so a key missing here may mean either absent or blank.
     */
    final void cacheSetting(String name) throws JSONException
	{
		String setting = getSetting(name);
		if ( !DeviceUtils.isBlank(setting) )
		{
			cachedSettings.put(name, setting);
		}
	}

	/**
	 * Appends one AdConfig per entry to AppSettings.trackingByEvent under every name in its "event"
	 * array. A parse error is printed and stops processing, and entries already added stay.
	 */
	final void parseTrackingEvents(String eventType)
	{
		String eventsVal = getSetting(eventType);
		if (DeviceUtils.isBlank(eventsVal))
			return;
        JSONArray eventsJson;
        try {
        eventsJson = new JSONArray(eventsVal);
        if ( eventsJson.length() <= 0 )
            return;
		for (int i = 0; i < eventsJson.length(); i++) {
			JSONObject event  = eventsJson.getJSONObject(i);
			AdConfig trackingEvent = new AdConfig();
			trackingEvent.name  = event.getString("name");
			String  url  = event.getString("url");
			// Entries with a blank url are skipped whole; "type" and "timeIntervalSec" are
			// required only when the url is set.
			if(!DeviceUtils.isBlank(url)){
				String  type  = event.getString("type");
				trackingEvent.url  = url;
				trackingEvent.type=type;
				trackingEvent.level=eventType;
				trackingEvent.timeIntervalSec = event.getString("timeIntervalSec");
				if(event.has("headers")){
					JSONObject headers = event.getJSONObject("headers");					
					trackingEvent.headers=parseStringMap(headers);
				}
				//Fetching events and mapping them with url
				JSONArray placement =event.getJSONArray("event");
				// The same AdConfig instance goes under every event name, and its event field ends
				// up holding the last name in the array.
				for (int events = 0; events < placement.length(); events++) {
					String placements  = placement.getString(events);
					trackingEvent.event=placements;
					// Lists only grow, so parsing the same eventType twice adds each entry twice.
					HashMap<String, ArrayList<AdConfig>> trackingByEvent  = AppSettings.getTrackingByEvent();
					ArrayList<AdConfig> ads = new ArrayList<AdConfig>();
					if(trackingByEvent.containsKey(placements)){
						ads = trackingByEvent.get(placements);
					}
					ads.add(trackingEvent);
					if(AppSettings.trackingByEvent == null)
						AppSettings.trackingByEvent = new HashMap<String, ArrayList<AdConfig>>();
					AppSettings.trackingByEvent.put(placements, ads);
				}
			}
		}
        } catch (JSONException e) {
    		e.printStackTrace();
		}
	}
	/**
	 * Copies the object's top-level pairs into a new map as strings; an empty object gives an
	 * empty map.
	 */
	private static HashMap<String, String> parseStringMap(JSONObject jsonObject) throws JSONException {
		HashMap<String, String> stringMap = new HashMap<String, String>();

		Iterator<String> keys  = jsonObject.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			String val = jsonObject.getString(name);
			stringMap.put(name, val);
		}
		return stringMap;
	}
    /**
     * Order matters: resolve the ad type (parseAdTypes only when adType is blank), then
     * animationDisplay, then defaults, then the "adMediation" list. slot is read after parseAdTypes so it
     * sees the matched type.
     */
    final void parseAdMediation() throws JSONException {
		ArrayList<ConfigEntry> urls = new ArrayList<ConfigEntry>();
		if(DeviceUtils.isBlank(AppSettings.adType)){
    		parseAdTypes();
		}
		String slot = AppSettings.adType;
		try {
			String animationDisplay = "";
    		String adType = AppSettings.adType;
    		String adTypes = getSetting("adMediationTypes");
    		if ( !DeviceUtils.isBlank(adTypes) ){
    			JSONObject adTypeObj = new JSONObject(adTypes);
    			// If the ad type has no entry, AppSettings.animationDisplay is set to "".
    			if(adTypeObj.has(adType)){
    				JSONObject obj = adTypeObj.getJSONObject(adType);
    				// If this throws, the assignment below is skipped and AppSettings.animationDisplay
    				// keeps its previous value.
    				animationDisplay = obj.getString("animationDisplay");
    			}
    		}
    		AppSettings.animationDisplay = animationDisplay;
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
		// Must run before "adMediation" is read so per-type defaults can supply that key.
		applyDefaults();
		String admediation = getSetting("adMediation");
		if( !DeviceUtils.isBlank(admediation)){
            JSONObject adMediationUrls = new JSONObject(admediation);
            if(!DeviceUtils.isBlank(slot)){
                // The slot must exist as an array and each entry needs "name", "url" and
                // "headers"; otherwise the JSONException propagates and adMediationUrls keeps its previous
                // value.
                JSONArray array = adMediationUrls.getJSONArray(slot);
                for (int i = 0; i < array.length(); i++) {
                    ConfigEntry trackingUrl = new ConfigEntry();
                    JSONObject obj = array.getJSONObject(i);
                    String mediationId = obj.getString("name");
                    String url = obj.getString("url");
                    JSONObject headers = obj.getJSONObject("headers");
                    if(headers != null)
                        trackingUrl.attributes= parseStringMap(headers);
					trackingUrl.value = url;

                    trackingUrl.key = mediationId;
                    urls.add(trackingUrl);
                }
                // Replaced only when a slot is set; a blank slot leaves adMediationUrls as it was.
                AppSettings.adMediationUrls=urls;
            }
		}
	}

	/**
	 * Copies a type's "defaults" into settingsMap for keys absent from
	 * AppSettings.getAppValues(), overwriting settingsMap entries with the same key. Blank
	 * defaults are ignored.
	 */
	private void applyDefaults(){
		try{
			String adType = AppSettings.adType;
			String adTypes = getSetting("adMediationTypes");
			if ( !DeviceUtils.isBlank(adTypes) ){
				JSONObject adTypeObj = new JSONObject(adTypes);
				if(adTypeObj.has(adType)){
					JSONObject obj = adTypeObj.getJSONObject(adType);
					// A type entry without "defaults" throws, and the fullscreen step below is
					// then skipped too.
					JSONObject defaults = obj.getJSONObject("defaults");
					Iterator<String> it = defaults.keys();
					while(it.hasNext()){
						String key = it.next();
						String defaultVal = defaults.getString(key);
						if(!DeviceUtils.isBlank(defaultVal) && !AppSettings.getAppValues().containsKey(key)){
							settingsMap.put(key, defaultVal);							
						}
					}
				}
			}
			// parseBoolean gives true only for "true" in any case; anything else sets fullscreen
			// to false.
			if(settingsMap.containsKey("fullscreen")){
				AppSettings.fullscreen = Boolean.parseBoolean(settingsMap.get("fullscreen").toString());
			}
		} catch ( JSONException e ) {
    		e.printStackTrace();
    	}
	}

	/**
	 * Builds type -> host -> ConfigGroup and replaces AppSettings.vastTrackingHeaders. Each "headers"
	 * value is a JSON string parsed a second time. A blank setting leaves vastTrackingHeaders as it
	 * was.
	 */
	final void parseVastTrackingHeaders() throws JSONException
	{
		HashMap<String, HashMap<String, ConfigGroup>> map = new HashMap<String, HashMap<String, ConfigGroup>>();
		JSONArray jArrayTrackingID ;
		String trackingHeaders = getSetting("vastTrackingHeaders");
		JSONObject trackingReplaced = new JSONObject();
		if (!DeviceUtils.isBlank(trackingHeaders))
		{

			JSONObject trackingObj = new JSONObject(trackingHeaders);
			Iterator<String> trackingKeys = trackingObj.keys();
			while (trackingKeys.hasNext()) {
				HashMap<String, ConfigGroup> trackingHeadersOfType = new HashMap<String, ConfigGroup>();
				String type = trackingKeys.next();
				jArrayTrackingID = trackingObj.getJSONArray(type);
				JSONArray jArrayReplaced = new JSONArray();
				for (int i = 0; i < jArrayTrackingID.length(); i++) {
					JSONObject obj = new JSONObject();
					JSONObject headersObj = jArrayTrackingID.getJSONObject(i);
					ConfigGroup trackingHeader = new ConfigGroup();
					String host = headersObj.getString("host");
					trackingHeader.name = host;
					trackingHeader.properties = parseStringMap(new JSONObject(headersObj.getString("headers")));
					// A host repeated within one type keeps its last entry.
					trackingHeadersOfType.put(host, trackingHeader);
					obj.put("host", host);
					obj.put("headers", trackingHeader.properties);

					jArrayReplaced.put(obj);
				}
				map.put(type, trackingHeadersOfType);
				trackingReplaced.put(type, jArrayReplaced);
			}
			AppSettings.vastTrackingHeaders = map;
		}
		new StringBuilder("vastTrackingHeaders Macro Replaced : ").append(AppSettings.vastTrackingHeaders.toString());
	}
}
