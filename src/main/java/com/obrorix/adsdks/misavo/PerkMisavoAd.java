/*
 * Wraps a Misavo AdView for immediate playback inside a caller-supplied RelativeLayout and turns
 * its VPAID events into one onAdFinished call. startAd builds the view, packs the publisher id,
 * the optional verticals and a countdown skin message into a parameter map, registers six
 * listeners and calls initAd; from then on the listeners drive the ad. The AdLoaded listener moves
 * to the UI thread before showing and starting the view. Completion, close and error all go
 * through finishAd, which uses the parent view, ad view and callback that startAd saved.
 */
package com.obrorix.adsdks.misavo;

import android.os.Bundle;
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
 * Plays one Misavo ad at once. The view is attached hidden and is shown and started only after
 * AdLoaded. All state is static, so a second startAd replaces the view and callback of the first.
 */
public class PerkMisavoAd {

	/**
	 * Saved so that finishAd can remove the view from the same container it was added to.
	 */
	static RelativeLayout m_parentView;
	static AdSDKCallback m_callback;
	/**
	 * Non-null from startAd until finishAd; the AdLoaded runnable checks it, so a load that
	 * arrives after finishing does nothing.
	 */
	private static AdView adViewMisavo;

	public static void startAd(RelativeLayout parentView,
			final String identifier, String url, final AdSDKCallback callback) {
		CommercialBreakSDKUtils.cbsLog("MisavoS  " + "startAd");
		m_parentView = parentView;
		m_callback = callback;
		// The view is built with the SDK-wide context rather than parentView's, so
		// CommercialBreakSDKUtils.m_context must be set before startAd.
		adViewMisavo = new AdView(CommercialBreakSDKUtils.m_context);
		adViewMisavo.setDebug(false);
		LayoutParams adViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// MATCH_PARENT in both directions makes the ad fill the whole container once it turns
		// visible.
		parentView.addView(adViewMisavo, adViewLayoutParams);
		adViewMisavo.setVisibility(View.GONE);

		Map<String, Object> parameters = new HashMap<String, Object>();
		Bundle bundle = new Bundle();
		bundle.putString("LR_PUBLISHER_ID", identifier);
		try {
			// A null or empty url leaves LR_VERTICALS out of the map instead of sending an empty
			// value.
			if (null != url && url.length() > 0) {
				bundle.putString("LR_VERTICALS", url);
			}
		} catch (Exception e) {
		}
		// {COUNTDOWN} stays literal text here; this code only copies the key into the parameter
		// map.
		bundle.putString("LR_LAYOUT_SKIN_MESSAGE",
				"Commercial Break Ads | {COUNTDOWN} seconds.");
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				// Only keys with the LR_ prefix are copied, each as a String; all keys put above
				// qualify, so the map holds two entries without a url and three with one.
				if (key.startsWith("LR_")) {
					parameters.put(key, bundle.get(key).toString());
				}
			}
		}
		// Each listener is a static constant, so every view gets the same instances, and they act
		// on the static fields rather than on captured locals.
		adViewMisavo.addEventListener("AdLoaded", AdLoadedEvent);
		adViewMisavo.addEventListener("AdImpression", AdImpEvent);
		adViewMisavo.addEventListener("AdStopped", AdStoppedEvent);
		adViewMisavo.addEventListener("AdError", AdErrorEvent);
		adViewMisavo.addEventListener("AdVideoComplete",
				AdVideoCompleteEvent);
		adViewMisavo.addEventListener("AdUserClose", AdUserCloseEvent);
		adViewMisavo.initAd(parameters);

	}

	/**
	 * Detaches the view, drops it, then reports true after a completed video or false after an
	 * error or the user's close.
	 */
	private static void finishAd(boolean isFinished) {
		CommercialBreakSDKUtils.cbsLog("MisavoS  " + "finishAd");

		// If finishAd has already run, the view is null and removal is skipped, but the callback
		// below is still invoked.
		if (m_parentView != null && adViewMisavo != null) {
			m_parentView.removeView(adViewMisavo);
		}
		adViewMisavo = null;
		// m_callback must have been set by startAd; isFinished is true only on the path from
		// AdVideoComplete.
		m_callback.onAdFinished(isFinished);
	}

	private static final VPAIDEventListener AdLoadedEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			// Showing and starting change a view, so they are posted to the activity's UI thread;
			// CommercialBreakSDKActivity.m_activity must be non-null.
			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (adViewMisavo != null) {
							adViewMisavo.setVisibility(View.VISIBLE);
							adViewMisavo.startAd();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	};

	private static final VPAIDEventListener AdImpEvent = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
		}
	};

	/**
	 * Impression and stop events are registered but ignored; the ad ends only through complete,
	 * close or error.
	 */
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
			finishAd(false);
		}
	};

}
