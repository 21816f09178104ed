/*
 * Turns a JSON array of tracking-event objects into a map keyed by each entry's trimmed
 * bridgeAuthority. Only entries whose trimmed bridgeScheme is "mraid" or "vpaid" are kept; the
 * rest are skipped. parse creates a fresh object for each element and never reads or writes the
 * fields of the instance it is called on. On a JSONException it stops and returns what it has
 * collected so far.
 */
package com.brameno.ad.sdk.events;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DisplayEventTracking {
    public boolean always;
    public boolean bridgeOnly;
    public String bridgeScheme;
    public ArrayList<String> urls;
    public String bridgeAuthority;

    public HashMap<String, DisplayEventTracking> parse(JSONArray trackingEventArray){

        HashMap<String, DisplayEventTracking> trackingEvents = new HashMap<String, DisplayEventTracking>();

        try {

            for(int i=0;i<trackingEventArray.length();i++) {

                JSONObject trackingEventJson = trackingEventArray.getJSONObject(i);

                DisplayEventTracking displayEventTracking = new DisplayEventTracking();
                // The flag is true only when the string is exactly "true". A missing "always" or
                // "bridgeScheme" key throws and ends the loop.
                displayEventTracking.always = trackingEventJson.getString("always").equals("true");

                displayEventTracking.bridgeScheme = trackingEventJson.getString("bridgeScheme").trim();

                if(displayEventTracking.bridgeScheme.equals("mraid") || displayEventTracking.bridgeScheme.equals("vpaid")) {
                    displayEventTracking.bridgeAuthority = trackingEventJson.getString("bridgeAuthority");
                    // Every entry that is kept gets bridgeOnly set to false.
                    displayEventTracking.bridgeOnly = false;
                    displayEventTracking.urls = new ArrayList<String>();

                    JSONArray urls = trackingEventJson.getJSONArray("url");

                    for (int j = 0; j < urls.length(); j++) {

                        displayEventTracking.urls.add(urls.getString(j));
                    }

                    // If two entries share an authority, the later one replaces the earlier one.
                    trackingEvents.put(displayEventTracking.bridgeAuthority.trim(), displayEventTracking);
                }
            }
        } catch (JSONException e) {
            // entries parsed before the malformed one are kept
        }

        return trackingEvents;
    }
}
