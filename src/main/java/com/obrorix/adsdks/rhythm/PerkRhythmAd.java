/*
 * Runs one full-screen BrameNo video ad right away and reports its outcome to a callback. startAd
 * creates the ad with the SDK context, attaches three listeners and calls initAd with fixed
 * parameters. The loaded listener starts playback, and the error and stopped listeners both end in
 * finishAd, which releases the ad and reports.
 */
package com.obrorix.adsdks.rhythm;

import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.brameno.ad.sdk.RhythmEvent;
import com.brameno.ad.sdk.RhythmEventListener;
import com.brameno.ad.sdk.BrameNoAd;

import java.util.HashMap;

/**
 * Plays one BrameNo ad at once; it starts as soon as it reports loaded. Listeners are local, so
 * each startAd registers a new set.
 */
public class PerkRhythmAd {

	static RelativeLayout m_parentView;
	static AdSDKCallback m_callback;
	private static BrameNoAd adViewBrameNoAd;

	public static void startAd(RelativeLayout parentView,
			final String identifier, String url, final AdSDKCallback callback) {
		CommercialBreakSDKUtils.cbsLog("RhythmS " + "startAd");
		m_parentView = parentView;
		m_callback = callback;

		// Assigned before the listeners are created; they read this static field when their events
		// fire, not a captured local.
		adViewBrameNoAd = new BrameNoAd(CommercialBreakSDKUtils.m_context);
		// Create Listeners for onAdLoaded, onAdError and onAdStopped
		RhythmEventListener AdLoadedEvent = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent event, HashMap<String, String> map) {
				CommercialBreakSDKUtils.cbsLog("RhythmS" + "onAdLoaded"
						+ event.toString());
				// Playback starts directly inside the listener, without being posted to the UI
				// thread.
				adViewBrameNoAd.startAd();
			}
		};

		RhythmEventListener AdErrorEvent = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent event, HashMap<String, String> map) {
				CommercialBreakSDKUtils.cbsLog("RhythmS" + "onAdError"
						+ event.toString());
				finishAd(false);
			}
		};

		RhythmEventListener AdStoppedEvent = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent event, HashMap<String, String> map) {
				CommercialBreakSDKUtils.cbsLog("RhythmS" + "onAdStopped"
						+ event.toString());
				// A stop counts as a finished ad and reports true; only an error reports false.
				finishAd(true);
			}
		};
		adViewBrameNoAd.addRhythmEventListener(RhythmEvent.AdLoaded,
				AdLoadedEvent);

		adViewBrameNoAd
				.addRhythmEventListener(RhythmEvent.AdError, AdErrorEvent);

		adViewBrameNoAd.addRhythmEventListener(RhythmEvent.AdStopped,
				AdStoppedEvent);

		// Every value is a String, booleans included, because the map is String to String.
		HashMap<String, String> rhythmAdParameters = new HashMap<String, String>();
		rhythmAdParameters.put("appId", identifier);
		rhythmAdParameters.put("placement", "screenchange");
		rhythmAdParameters.put("fullscreen", "true");
		rhythmAdParameters.put("mediaType", "video");
		rhythmAdParameters.put("skipButtonVisible", "false");

		adViewBrameNoAd.initAd(rhythmAdParameters);

	}

	private static void finishAd(boolean isFinished) {
		CommercialBreakSDKUtils.cbsLog("RhythmS " + "finishAd");
		if (adViewBrameNoAd != null) {
			// The ad is stopped and its listeners removed before the reference is dropped, so the
			// listeners set up in startAd are detached from it.
			adViewBrameNoAd.stopAd();
			adViewBrameNoAd.removeRhythmEventListeners();
			adViewBrameNoAd = null;
		}
		// Runs even when the ad was already released, so m_callback must have been set by startAd.
		m_callback.onAdFinished(isFinished);
	}
}
