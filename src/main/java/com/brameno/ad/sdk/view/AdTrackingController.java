/*
 * Keeps the state for running tracking scripts in a WebView and for rate-limiting tracking.
 * TrackingWebViewClient, on finishing the page at AppSettings.trackingUrl, calls
 * net.rnmd.startEventTracker in the webView field for each entry of eventTrackers. webView is not
 * set by the constructor, so it must be assigned before such a page finishes with entries queued.
 * shouldTrack keeps a per-key expiry map as a JSON string in the "trackingTimeInterval"
 * preference.
 */
package com.brameno.ad.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.brameno.ad.sdk.config.AdConfig;
import com.brameno.ad.sdk.remote.AdCallback;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.DeviceUtils;

public final class AdTrackingController {
	public WebView webView = null;
	public Context context = null;
	public HashMap<String,ArrayList<AdConfig>> eventConfigs = null;
	public HashMap<String,String> parameters;
	public AdCallback remoteTracker = null;
	public ArrayList<String> eventTrackers = new ArrayList<String>();

	public AdTrackingController(Context context,AdCallback remoteTracker){
		this.context = context;
		// Event configs are read once at construction; later changes in AppSettings are not seen
		// here.
		this.eventConfigs = AppSettings.getTrackingByEvent();
		this.remoteTracker = remoteTracker;
	}
	public final class TrackingWebViewClient extends WebViewClient {
		@Override
	    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {			
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// One JavaScript call is made per queued source, in list order, and only when the
			// finished URL equals AppSettings.trackingUrl.
			if(url.equals(AppSettings.trackingUrl)){
				for(String src:eventTrackers){
					// Each source is placed inside single quotes in the JavaScript call as given.
					String formattedJsCode = String.format("net.rnmd.startEventTracker('%s')", src);
					webView.loadUrl(String.format("javascript:%s", formattedJsCode));
				}				
			}
		}
	}

	// Checks the stored expiry for the key and, when tracking is due, stores the next expiry.
	public final boolean shouldTrack(String key,long current,String interval){
		boolean track = false;
		String trackingInterval = DeviceUtils.getPreference(context, "trackingTimeInterval");
		JSONObject trackingIntervalMap = new JSONObject();
		
		// "always" and "never" are matched in any case and stored in lowercase. Any other interval
		// is seconds from now, stored as an absolute millisecond time. Example: current 1000 and
		// "30" give "31000.0". A non-numeric interval throws NumberFormatException, which is not
		// caught here.
		if(interval.equalsIgnoreCase("never") || interval.equalsIgnoreCase("always")){
			if(interval.equalsIgnoreCase("always")){
				interval = "always";
			}else{
				interval = "never";
			}
		}else{
			interval = String.valueOf(current + (Double.parseDouble(interval) * 1000));
		}
		
		try {
			// No saved map, or no entry for the key, means tracking is due.
			if(!DeviceUtils.isBlank(trackingInterval)){
				trackingIntervalMap = DeviceUtils.toJsonObject(trackingInterval);
				if(trackingIntervalMap.has(key)){
					String expiry = trackingIntervalMap.getString(key);
					if(expiry.equalsIgnoreCase("always")){
						track = true;
					}else if(expiry.equalsIgnoreCase("never")){
						track = false;
					}else{
						// A numeric expiry is due once current reaches it, and a stored 0 is
						// always due.
						double expiryTime = Double.parseDouble(expiry);
						if(current >= expiryTime){
							track = true;
						}else if(expiryTime == 0){
							track = true;
						}else{
							track = false;
						}
					}
				}else{
					track = true;
				}
			}else{
				track = true;
			}
			// The new expiry is saved only when tracking happens. A stored "never" therefore
			// blocks the key for good, and "always" keeps it due every time.
			if(track){
				trackingIntervalMap.put(key, interval);
				DeviceUtils.savePreference(context, "trackingTimeInterval", trackingIntervalMap.toString());
			}
		} catch (JSONException e) {
			// On a JSONException, track keeps the value reached so far and the save may be
			// skipped.
			e.printStackTrace();
		}
		
		return track;
	}
}
