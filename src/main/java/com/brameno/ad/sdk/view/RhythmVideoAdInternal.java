/*
 * Shows the ad as the configuration's VPAID template in an AdWebView inside a black frame. When
 * the template page finishes loading, BridgeClient passes it the VAST answer and the UI settings;
 * URLs the template opens that AdUriParser recognises go to onBridgeEvent instead of loading.
 * onBridgeEvent acts on the event, sends its VAST tracking, fires the RhythmEvent of the same name
 * and ends the ad on the terminal events.
 */
package com.brameno.ad.sdk.view;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.BrameNoAd;
import com.brameno.ad.sdk.BrameNoAdActivity;
import com.brameno.ad.sdk.RhythmEvent;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.AdErrorCode;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The ad's view: the VPAID template of the configuration in an AdWebView. The template plays the
 * VAST answer and reports through bridge URLs (scheme://event?params), which this view handles.
 */
public final class RhythmVideoAdInternal extends FrameLayout {

	public final RelativeLayout adContainer;
	public final AdWebView adWebView;
	private final BrameNoAdActivity activity;
	private final BrameNoAd ad;

	public RhythmVideoAdInternal(BrameNoAdActivity activity, BrameNoAd ad) {
		super(activity);
		this.activity = activity;
		this.ad = ad;
		setBackgroundColor(Color.BLACK);
		adContainer = new RelativeLayout(activity);
		addView(adContainer, new FrameLayout.LayoutParams(-1, -1));
		adWebView = new AdWebView(activity);
		// The template needs JavaScript, and playback without a user gesture lets the video start
		// on its own.
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		adWebView.setWebViewClient(new BridgeClient());
		adContainer.addView(adWebView.rootLayout, new RelativeLayout.LayoutParams(-1, -1));
		// The template's onPageFinished needs ad.response, which startAd makes sure is set before
		// this view exists.
		adWebView.loadUrl(AppSettings.vpaidTemplateUrl);
	}

	/**
	 * Both setters apply the given params to adContainer in the same way.
	 */
	public void setExpandedLayoutParams(FrameLayout.LayoutParams params) {
		adContainer.setLayoutParams(params);
	}

	public void setResizedLayoutParams(FrameLayout.LayoutParams params) {
		adContainer.setLayoutParams(params);
	}

	final class BridgeClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null event is an ordinary URL, and returning false lets the WebView load it.
			AdUriParser.AdEvent event = AdUriParser.getAdEvent(url);
			if (event == null)
				return false;
			onBridgeEvent(event, url);
			return true;
		}

		// Hands the VAST answer and the ad's settings to the template
		@Override
		public void onPageFinished(WebView view, String url) {
			// JSONObject.quote turns the XML into a JavaScript string literal, and the UI params
			// become an object literal.
			view.loadUrl("javascript:initAd(" + JSONObject.quote(ad.response.xmlResponse) + ","
					+ new JSONObject(AppSettings.getUiParams()) + ")");
		}
	}

	void onBridgeEvent(AdUriParser.AdEvent event, String url) {
		// The "url" query parameter; null when the bridge URL has none.
		String target = AdUriParser.getQueryParameter(url, "url");
		switch (event) {
		case open:
		case onAdClickThru:
			// A blank target opens nothing, though the event is still tracked and fired below.
			if (!DeviceUtils.isBlank(target))
				activity.startActivity(new Intent(activity, BrameNoAdActivity.class).putExtra("url", target));
			break;
		case playVideo:
			activity.startActivity(new Intent(activity, BrameNoAdActivity.class).putExtra("video", target));
			break;
		case expand:
			new AdResizer(url, this).show();
			break;
		case resize:
			new AdResizer(url, this).resize(activity.getApplicationContext(), url);
			break;
		case onAdExtFireTrackingUrl:
			// Sent with no headers and no macros.
			ad.loader.trackEvent(target, null, ad, null);
			break;
		default:
			break;
		}
		String vastKey = vastKey(event);
		if (vastKey != null)
			ad.trackVast(vastKey);
		// Dropping "on" maps "onAdVideoStart" to the RhythmEvent "AdVideoStart"; names such as
		// "open" match no event. AdStopped and AdError are left out because end and onAdError fire
		// them, the first only once and the second with its errorCode.
		String name = event.name().startsWith("on") ? event.name().substring(2) : event.name();
		for (RhythmEvent rhythmEvent : RhythmEvent.values())
			if (rhythmEvent.name().equals(name) && rhythmEvent != RhythmEvent.AdStopped && rhythmEvent != RhythmEvent.AdError)
				ad.fire(rhythmEvent, new HashMap<String, String>());
		if (event == AdUriParser.AdEvent.onAdError)
			ad.onAdError(AdErrorCode.AD_ERROR);
		// Each terminal event ends the ad, and an error both reports AD_ERROR and ends it.
		if (event == AdUriParser.AdEvent.onAdVideoComplete || event == AdUriParser.AdEvent.onAdStopped
				|| event == AdUriParser.AdEvent.onAdSkipped || event == AdUriParser.AdEvent.onAdUserClose
				|| event == AdUriParser.AdEvent.close || event == AdUriParser.AdEvent.onAdError)
			end();
	}

	// The VAST tracking event of a bridge event
	private static String vastKey(AdUriParser.AdEvent event) {
		// onAdStarted maps to "creativeView" and onAdPlaying to "resume"; bridge events not listed
		// send no VAST tracking.
		switch (event) {
		case onAdImpression: return "Impression";
		case onAdStarted: return "creativeView";
		case onAdVideoStart: return "start";
		case onAdVideoFirstQuartile: return "firstQuartile";
		case onAdVideoMidpoint: return "midpoint";
		case onAdVideoThirdQuartile: return "thirdQuartile";
		case onAdVideoComplete: return "complete";
		case onAdPaused: return "pause";
		case onAdPlaying: return "resume";
		case onAdSkipped: return "skip";
		case onAdUserClose: return "close";
		case onAdClickThru: return "ClickTracking";
		case onAdError: return "Error";
		default: return null;
		}
	}

	// The ad has ended: AdStopped, once, and the activity closes
	public void end() {
		// fire drops a repeated AdStopped, so ending from both Back and the template notifies
		// listeners once.
		ad.fire(RhythmEvent.AdStopped, new HashMap<String, String>());
		activity.finish();
	}
}
