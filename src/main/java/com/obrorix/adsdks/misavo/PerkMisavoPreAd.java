/*
 * Loads one Misavo ad off screen ahead of time and plays it in a container on request. requestAd
 * builds an unattached AdView, sends the LR_ parameters and starts a one-hour timer that reloads
 * while nothing has been shown. AdLoaded only marks the ad available. Later, showAd attaches the
 * view and starts it, or reports false at once when nothing is ready. The static flags
 * m_bIsInProcess, m_bIsAdAvailable and m_bIsFromInit are shared by all methods and listeners and
 * decide when to reload and when to report.
 */
package com.obrorix.adsdks.misavo;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.misavo.library.AdView;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Preloads one Misavo ad so showAd can play it at once. m_bIsFromInit is true while preloading
 * and false after showAd. It decides whether finishAd reports to the callback and requests the
 * next ad.
 */
public class PerkMisavoPreAd {

	/**
	 * True from requestAd until AdLoaded or AdError, so isAdAvailable does not start a second load
	 * in the meantime.
	 */
	static boolean m_bIsInProcess;
	/**
	 * Set to true only by AdLoaded; showAd, requestAd and AdError clear it, and showAd plays only
	 * while it is true.
	 */
	static boolean m_bIsAdAvailable;
	static boolean m_bIsFromInit;
	static CountDownTimer m_countDownTimer;

	/**
	 * Saved by both showAd and requestAd so that finishAd, the timer and isAdAvailable can repeat
	 * the last request.
	 */
	static String m_strIdentifier;
	static String m_strUrl;
	static RelativeLayout m_parentView;
	static AdSDKCallback m_callback;
	private static AdView adViewMisavo;

	public static void showAd(final RelativeLayout parentView,
			final String identifier, String url, final AdSDKCallback callback) {
		CommercialBreakSDKUtils.cbsLog("MisavoP " + "showAd");

		// Cleared first, so that any close or error from now on reaches the callback through
		// finishAd.
		m_bIsFromInit = false;
		m_strIdentifier = identifier;
		m_strUrl = url;

		m_parentView = parentView;
		m_callback = callback;
		
		if (m_bIsAdAvailable) {
			// Cleared at once, so a second showAd before playback ends takes the else branch and
			// reports false.
			m_bIsAdAvailable = false;

			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (adViewMisavo != null) {
							LayoutParams adViewLayoutParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							// The view has no parent until here; it is attached full size and made
							// visible before startAd.
							parentView
									.addView(adViewMisavo, adViewLayoutParams);
							adViewMisavo.setVisibility(View.VISIBLE);
							adViewMisavo.startAd();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// With m_bIsFromInit already false, this reports false to the callback and then starts
			// a fresh request.
			finishAd(false);
		}
		
	}

	public static void requestAd(final String identifier, String url) {
		CommercialBreakSDKUtils.cbsLog("MisavoP " + "requestAd");
		m_bIsInProcess = true;
		m_bIsAdAvailable = false;

		m_bIsFromInit = true;
		m_strIdentifier = identifier;
		m_strUrl = url;

		// The view stays GONE and is not added to any layout, so the ad loads off screen until
		// showAd attaches it.
		adViewMisavo = new AdView(CommercialBreakSDKUtils.m_context);
		adViewMisavo.setDebug(false);
		adViewMisavo.setVisibility(View.GONE);

		Map<String, Object> parameters = new HashMap<String, Object>();
		Bundle bundle = new Bundle();
		bundle.putString("LR_PUBLISHER_ID", identifier);
		try {
			if (null != url && url.length() > 0) {
				bundle.putString("LR_VERTICALS", url);
			}
		} catch (Exception e) {
		}
		bundle.putString("LR_LAYOUT_SKIN_MESSAGE",
				"Commercial Break Ads | {COUNTDOWN} seconds.");
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				if (key.startsWith("LR_")) {
					parameters.put(key, bundle.get(key).toString());
				}
			}
		}

		adViewMisavo.addEventListener("AdLoaded", AdLoadedEvent);
		adViewMisavo.addEventListener("AdImpression", AdImpEvent);
		adViewMisavo.addEventListener("AdStopped", AdStoppedEvent);
		adViewMisavo.addEventListener("AdError", AdErrorEvent);
		adViewMisavo.addEventListener("AdVideoComplete",
				AdVideoCompleteEvent);
		adViewMisavo.addEventListener("AdUserClose", AdUserCloseEvent);
		adViewMisavo.initAd(parameters);

		// startTimer cancels any earlier timer first, so at most one reload timer is pending.
		startTimer();
	}

	private static void finishAd(boolean isFinished) {
		CommercialBreakSDKUtils.cbsLog("MisavoP " + "finishAd");

		// When no ad has been shown yet, m_parentView is still null and removal is skipped.
		if (m_parentView != null && adViewMisavo != null) {
			m_parentView.removeView(adViewMisavo);
		}

		if (m_bIsFromInit == false) {
			adViewMisavo = null;
			m_callback.onAdFinished(isFinished);
			// The new request sets m_bIsFromInit back to true, so further events from the
			// preloaded view stop reporting.
			requestAd(m_strIdentifier, m_strUrl);
		}
	}

	private static void startTimer() {
		stopTimer();
		// Duration and interval are both 3600000 ms, one hour; onTick is empty, so only onFinish
		// has any effect.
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

	private static final VPAIDEventListener AdLoadedEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			// Only marks the view as ready; it is neither shown nor started until showAd.
			m_bIsInProcess = false;
			m_bIsAdAvailable = true;
		}
	};

	private static final VPAIDEventListener AdImpEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		}
	};

	private static final VPAIDEventListener AdStoppedEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		}
	};

	private static final VPAIDEventListener AdVideoCompleteEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			finishAd(true);
		}
	};

	private static final VPAIDEventListener AdUserCloseEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			finishAd(false);
		}
	};

	private static final VPAIDEventListener AdErrorEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			// Clearing both flags during preloading lets the next isAdAvailable call retry the
			// request.
			m_bIsInProcess = false;
			m_bIsAdAvailable = false;
			finishAd(false);
		}
	};

	public static boolean isAdAvailable() {
		// Requests only when nothing is loaded or loading and no shown ad plays. The request does
		// not set m_bIsAdAvailable, so this still returns false while it loads.
		if (m_bIsAdAvailable == false && m_bIsInProcess == false && m_bIsFromInit) {
			requestAd(m_strIdentifier, m_strUrl);
		}
		return m_bIsAdAvailable;
	}

}
