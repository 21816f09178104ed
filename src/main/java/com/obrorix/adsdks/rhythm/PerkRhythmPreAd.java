/*
 * Loads one BrameNo ad ahead of time, plays it on request and then preloads the next. requestAd
 * sets the flags, restarts a one-hour reload timer, releases any earlier ad that was never played
 * and calls initAd with fixed parameters. Its listeners mark the ad as available, handle errors,
 * or treat a stop as the end of playback. showAd starts the loaded ad on the UI thread, or reports
 * false at once when nothing is ready. isAdAvailable reads the flags and can start a request
 * itself; all state is static and shared between calls.
 */
package com.obrorix.adsdks.rhythm;

import android.os.CountDownTimer;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.brameno.ad.sdk.RhythmEvent;
import com.brameno.ad.sdk.RhythmEventListener;
import com.brameno.ad.sdk.BrameNoAd;

import java.util.HashMap;

/**
 * Preloads one BrameNo ad so showAd can play it at once. m_bIsFromInit is false only after
 * showAd, and then finishAd reports to the callback and requests the next ad.
 */
public class PerkRhythmPreAd {

	/**
	 * True while a request is pending; AdLoaded, AdError and AdStopped clear it.
	 */
	static boolean m_bIsInProcess;
	/**
	 * Set to true only by AdLoaded; showAd clears it when it starts playback.
	 */
	static boolean m_bIsAdAvailable;
	static boolean m_bIsFromInit;
	static CountDownTimer m_countDownTimer;

	static String m_strIdentifier;
	static String m_strUrl;
	static AdSDKCallback m_callback;
	private static BrameNoAd adViewBrameNoAd;

	public static void showAd(final String identifier, String url,
			final AdSDKCallback callback) {
		CommercialBreakSDKUtils.cbsLog("RhythmP " + "showAd");
		m_bIsFromInit = false;
		m_strIdentifier = identifier;
		m_strUrl = url;
		m_callback = callback;

		if (m_bIsAdAvailable) {
			// Cleared before playback is posted, so a repeated showAd reports false rather than
			// starting the same ad twice.
			m_bIsAdAvailable = false;
			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The field is read when the runnable runs on the UI thread, not when it is
					// posted.
					adViewBrameNoAd.startAd();
				}
			});
		} else {
			// Because m_bIsFromInit was just cleared, finishAd reports false and starts a new
			// request.
			finishAd(false);
		}
	}

	public static void requestAd(final String identifier, String url) {
		CommercialBreakSDKUtils.cbsLog("RhythmP " + "requestAd");
		m_bIsInProcess = true;
		m_bIsAdAvailable = false;

		m_bIsFromInit = true;
		m_strIdentifier = identifier;
		m_strUrl = url;

		// The timer restarts before the new ad exists, so the one-hour wait counts from this call.
		startTimer();

		// Create Listeners for onAdLoaded, onAdError and onAdStopped
		RhythmEventListener AdLoadedEvent = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent event, HashMap<String, String> map) {
				CommercialBreakSDKUtils.cbsLog("RhythmP" + "onAdLoaded"
						+ event.toString());
				m_bIsInProcess = false;
				m_bIsAdAvailable = true;
			}
		};

		RhythmEventListener AdErrorEvent = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent event, HashMap<String, String> map) {
				CommercialBreakSDKUtils.cbsLog("RhythmP" + "onAdError"
						+ event.toString());
				m_bIsInProcess = false;
				m_bIsAdAvailable = false;
				// During preloading this only releases the ad; after showAd it also reports false
				// and immediately requests a replacement.
				finishAd(false);

				// The error code is only logged; START_AD_TIMEOUT_ERROR differs from other codes
				// only in the log tag.
				if (!map.isEmpty()) {
					if (map.containsKey("errorCode")) {
						String errorCode = map.get("errorCode");
						CommercialBreakSDKUtils.cbsLog("RhythmP" + "onAdError1"
								+ errorCode);
						if (errorCode.equals("START_AD_TIMEOUT_ERROR")) {
							CommercialBreakSDKUtils.cbsLog("RhythmP"
									+ "onAdError2" + errorCode);
						} else {
							CommercialBreakSDKUtils.cbsLog("RhythmP"
									+ "onAdError3" + errorCode);
						}
					}
				}
			}
		};

		RhythmEventListener AdStoppedEvent = new RhythmEventListener() {

			@Override
			public void onEvent(RhythmEvent event, HashMap<String, String> map) {
				CommercialBreakSDKUtils.cbsLog("RhythmP" + "onAdStopped"
						+ event.toString());
				m_bIsInProcess = false;
				m_bIsAdAvailable = false;
				// After showAd, a stop is the normal end: finishAd reports true and preloads
				// again. During preloading it only releases the ad.
				finishAd(true);
			}
		};

		// An earlier ad that was never shown is released first
		if (adViewBrameNoAd != null) {
			adViewBrameNoAd.stopAd();
			adViewBrameNoAd.removeRhythmEventListeners();
		}
		adViewBrameNoAd = new BrameNoAd(CommercialBreakSDKUtils.m_context);

		adViewBrameNoAd.addRhythmEventListener(RhythmEvent.AdLoaded,
				AdLoadedEvent);

		adViewBrameNoAd
				.addRhythmEventListener(RhythmEvent.AdError, AdErrorEvent);

		adViewBrameNoAd.addRhythmEventListener(RhythmEvent.AdStopped,
				AdStoppedEvent);

		HashMap<String, String> rhythmAdParameters = new HashMap<String, String>();
		rhythmAdParameters.put("appId", identifier);
		rhythmAdParameters.put("placement", "screenchange");
		rhythmAdParameters.put("fullscreen", "true");
		rhythmAdParameters.put("mediaType", "video");
		rhythmAdParameters.put("skipButtonVisible", "false");

		adViewBrameNoAd.initAd(rhythmAdParameters);
	}

	private static void finishAd(boolean isFinished) {
		CommercialBreakSDKUtils.cbsLog("RhythmP " + "finishAd");
		// Releases the ad whatever the phase, so after an error during preloading the field is
		// null until the next requestAd.
		if (adViewBrameNoAd != null) {
			adViewBrameNoAd.stopAd();
			adViewBrameNoAd.removeRhythmEventListeners();
			adViewBrameNoAd = null;
		}

		if (m_bIsFromInit == false) {
			m_callback.onAdFinished(isFinished);
			// The callback runs before the new request sets m_bIsFromInit back to true.
			requestAd(m_strIdentifier, m_strUrl);
		}
	}

	private static void startTimer() {
		stopTimer();
		// 3600000 ms is one hour, used for both duration and interval; onTick is empty, so only
		// onFinish matters.
		m_countDownTimer = new CountDownTimer(3600000, 3600000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// Not while a shown ad plays; its end requests the next one
				if (m_bIsFromInit)
					requestAd(m_strIdentifier, m_strUrl);
			}
		}.start();
	}

	private static void stopTimer() {
		try {
			if (m_countDownTimer != null)
				m_countDownTimer.cancel();
		} catch (Exception e) {
		}
	}

	public static boolean isAdAvailable() {
		// Requests only when nothing is loaded or loading and no shown ad plays. It returns false
		// until AdLoaded sets the flag.
		if (m_bIsAdAvailable == false && m_bIsInProcess == false && m_bIsFromInit) {
			requestAd(m_strIdentifier, m_strUrl);
		}
		return m_bIsAdAvailable;
	}

}
