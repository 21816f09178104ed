/*
 * Loads a BrameNo video ad and reports its events. initAd puts the caller's values and the
 * device's values in the static AppSettings and starts a ConfigLoader on the master configuration;
 * once the configuration is in place, onReady requests the ad, and the loader answers through
 * onAdLoaded or onFailure. startAd hands this object to BrameNoAdActivity through ArgumentStore.
 * The activity sets the activity field, and its RhythmVideoAdInternal calls fire and trackVast
 * while the ad plays. fire sends the configured tracking at once and posts the listener calls to
 * the main thread; stopAd silences those calls.
 */
package com.brameno.ad.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import com.brameno.ad.sdk.config.AdConfig;
import com.brameno.ad.sdk.config.ConfigEntry;
import com.brameno.ad.sdk.config.ConfigGroup;
import com.brameno.ad.sdk.config.ConfigListener;
import com.brameno.ad.sdk.media.MediaResponse;
import com.brameno.ad.sdk.media.VideoSession;
import com.brameno.ad.sdk.parser.ConfigResolver;
import com.brameno.ad.sdk.remote.AdCallback;
import com.brameno.ad.sdk.remote.AdRequestLoader;
import com.brameno.ad.sdk.remote.ConfigLoader;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.AdErrorCode;
import com.brameno.ad.sdk.util.AdLog;
import com.brameno.ad.sdk.util.ArgumentStore;
import com.brameno.ad.sdk.util.DeviceUtils;
import com.brameno.ad.sdk.view.AdTrackingController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A BrameNo video ad. initAd loads the configuration and requests the ad of the placement's ad
 * type; startAd shows it full screen in BrameNoAdActivity. Listeners hear the events on the main
 * thread.
 */
public final class BrameNoAd implements ConfigListener, AdCallback {

	// The master configuration; -Dbrameno.masterConfig=URL points a run elsewhere
	static String masterConfigUrl = System.getProperty("brameno.masterConfig", "http://localhost:8087/config/master.json");

	final Context context;
	public final AdRequestLoader loader;
	/**
	 * Listeners are kept per event in the order they were added; fire iterates over a copy, so a
	 * listener may add listeners while it is being called.
	 */
	private final HashMap<RhythmEvent, ArrayList<RhythmEventListener>> listeners = new HashMap<RhythmEvent, ArrayList<RhythmEventListener>>();
	/**
	 * Every listener call goes through this handler, so listeners run on the main thread whichever
	 * thread fired the event.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdTrackingController tracking;
	public MediaResponse response;
	/**
	 * Set by BrameNoAdActivity once it shows this ad and used by stopAd to close it; null before
	 * then.
	 */
	BrameNoAdActivity activity;
	/**
	 * stopped blocks listener calls for good once stopAd runs; ended lets AdStopped through only
	 * once.
	 */
	private boolean stopped, ended;

	public BrameNoAd(Context context) {
		this.context = context;
		loader = new AdRequestLoader(context);
		// The loader reports back to this object, so its answers arrive in onAdLoaded and
		// onFailure.
		loader.listener = this;
	}

	public void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
		// The first listener of an event creates its list; adding the same listener twice makes it
		// called twice.
		if (!listeners.containsKey(event))
			listeners.put(event, new ArrayList<RhythmEventListener>());
		listeners.get(event).add(listener);
	}

	public void removeRhythmEventListeners() {
		listeners.clear();
	}

	// The caller's values are the app values; the device's are the SDK values of the configuration
	public void initAd(HashMap<String, String> params) {
		AppSettings.reset();
		// AppSettings is static and shared, so a later initAd on any BrameNoAd replaces these
		// values.
		AppSettings.appValues = new HashMap<String, String>(params);
		// Set before the configuration load, which sends it as the User-Agent header.
		DeviceUtils.userAgent = WebSettings.getDefaultUserAgent(context);
		HashMap<String, String> sdkValues = new HashMap<String, String>();
		// The screen size classes rise from small (1) to xlarge (4), so masked LARGE (3) or XLARGE
		// (4) gives "tablet" and NORMAL (2) gives "phone".
		boolean tablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		sdkValues.put("deviceType", tablet ? "tablet" : "phone");
		sdkValues.put("orientation", DeviceUtils.getOrientationName(context));
		sdkValues.put("deviceId", DeviceUtils.getDeviceId(context));
		sdkValues.put("userAgent", DeviceUtils.userAgent);
		AppSettings.sdkValues = sdkValues;
		// Asynchronous: the result comes back through onReady or onFailure.
		new ConfigLoader().load(this, masterConfigUrl);
	}

	// The configuration is in AppSettings: request the ad of the placement's ad type
	@Override
	public void onReady() {
		// track sends nothing while tracking is null, so events fired before this point are not
		// tracked.
		tracking = new AdTrackingController(context, this);
		if (AppSettings.getAdMediationUrls().isEmpty()) {
			onAdError(AdErrorCode.INVALID_PLACEMENT_ERROR);
			return;
		}
		// Only the first mediation entry is requested.
		ConfigEntry slot = AppSettings.getAdMediationUrls().get(0);
		loader.mediationConfig = slot;
		loader.requestParams = new HashMap<String, String>();
		try {
			// Blocks until the advertising id lookup completes; any failure is logged and the ad
			// is still requested.
			loader.loadAdvertisingId().get();
		} catch (Exception e) {
			AdLog.exception(e, "Advertising id");
		}
		loader.requestAd(new ConfigResolver().resolveWith(slot.value, true, loader.requestParams), this);
	}

	@Override
	public void onFailure(AdErrorCode errorCode) {
		onAdError(errorCode);
	}

	@Override
	public void onAdLoaded(MediaResponse data) {
		// A no-ad answer and an answer with no media both become a NO_AD error, and response keeps
		// its earlier value.
		if (data.noAd || data.mediaList.isEmpty()) {
			onAdError(AdErrorCode.NO_AD);
			return;
		}
		// Kept for startAd and for trackVast while the ad plays.
		response = data;
		fire(RhythmEvent.AdLoaded, new HashMap<String, String>());
	}

	@Override
	public void onAdError(AdErrorCode error) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Listeners read the enum name, for example "NO_AD".
		map.put("errorCode", error.name());
		fire(RhythmEvent.AdError, map);
	}

	public void startAd() {
		// Calling startAd before a successful load fires AdError with AD_ERROR and opens nothing.
		if (response == null) {
			onAdError(AdErrorCode.AD_ERROR);
			return;
		}
		// The object can't travel in an Intent, so it goes under a string key that the activity
		// redeems with takeArgs.
		Intent intent = new Intent(context, BrameNoAdActivity.class).putExtra("args", ArgumentStore.storeArgs(this));
		// NEW_TASK lets a context that is not an activity start the activity.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// Ends the ad without calling the listeners back
	public void stopAd() {
		// Tracking still runs after this, but no listener is called again.
		stopped = true;
		if (activity != null)
			activity.finish();
	}

	// Tracks the event as the configuration says and tells the listeners; AdStopped fires once
	public void fire(final RhythmEvent event, final HashMap<String, String> map) {
		// A second AdStopped, for example from Back after the template already ended the ad, is
		// dropped before it is tracked.
		if (event == RhythmEvent.AdStopped) {
			if (ended)
				return;
			ended = true;
		}
		track(event.name());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// stopped is checked at delivery, so a stopAd between fire and delivery still
				// drops the call.
				if (!stopped && listeners.containsKey(event))
					for (RhythmEventListener listener : new ArrayList<RhythmEventListener>(listeners.get(event)))
						listener.onEvent(event, map);
			}
		});
	}

	private void track(String eventName) {
		// No tracking controller, or no configs for this event name, means nothing is sent.
		ArrayList<AdConfig> configs = tracking == null ? null : tracking.eventConfigs.get(eventName);
		if (configs == null)
			return;
		HashMap<String, String> macros = new HashMap<String, String>();
		macros.put("eventName", eventName);
		for (AdConfig config : configs)
			if (tracking.shouldTrack(eventName + "." + config.name, System.currentTimeMillis(), config.timeIntervalSec))
				loader.trackEvent(config.url, config.headers, this, macros);
	}

	// Sends the ad's VAST tracking urls of that key (Impression, start, complete ...)
	public void trackVast(String key) {
		// The headers of the current ad type; when there are none, the urls go with an empty map.
		HashMap<String, ConfigGroup> groups = AppSettings.vastTrackingHeaders == null ? null : AppSettings.vastTrackingHeaders.get(AppSettings.adType);
		// Needs a loaded response whose current media is a VideoSession, so it is only called
		// while the ad plays.
		loader.trackUrls(((VideoSession) response.getCurrentMedia()).getUrls(key), groups != null ? groups : new HashMap<String, ConfigGroup>(), this);
	}
}
