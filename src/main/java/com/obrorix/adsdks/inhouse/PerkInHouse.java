/*
 * Plays one in-house video ad inside a caller-supplied layout and reports the outcome through
 * AdSDKCallback. startAd stores the layout and callback in static fields, starts a 10-second
 * force-stop timer and sends an HTTP request. The response callback parses the ad JSON into
 * m_video, m_click_through and m_end_card, then builds a VideoView and, when an end card URL is
 * present, a hidden WebView. When the video completes, the end card is shown, or the ad finishes.
 * Errors, an empty response and the expired timer all finish with false; finishAd cancels the
 * timer, removes both views and calls the callback, so the static state serves one ad at a time.
 */
package com.obrorix.adsdks.inhouse;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.obrorix.CombreManager;
import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.MyAsyncHttpClient;
import com.obrorix.MyCallback;
import com.obrorix.WebServiceResponse;
import com.obrorix.adsdks.AdSDKCallback;

import org.json.JSONObject;

public class PerkInHouse {

	/**
	 * Set on each startAd and read by every listener below.
	 */
	static RelativeLayout       m_parentView      	= null;
	static AdSDKCallback  		m_callback     		= null;

	static VideoView adViewInHouse = null;
	static WebView m_webView = null;

	static CountDownTimer m_countDownTimer;

	// In House ============

	static String m_video = "";
	static String m_click_through = "";
	static String m_end_card = "";
	/**
	 * Playback position saved when the ad is tapped, so onResume can seek back after the browser
	 * returns.
	 */
	static int stopPosition = 0;

	public static void startAd(RelativeLayout parentView, AdSDKCallback callback) {
		CommercialBreakSDKUtils.cbsLog("InHouseS startAd");
		m_parentView = parentView;
		m_callback = callback;

		// The timer below covers both the network round trip and video preparation, because only
		// onPrepared or finishAd cancels it.
		callAPIForInHouseAd();

		startForceStopTimer();
	}

	/**
	 * isFinished is true only when the video completes with no end card or the end card sends
	 * "closewindow:"; every failure path passes false.
	 */
	private static void finishAd(boolean isFinished)	{
		CommercialBreakSDKUtils.cbsLog("InHouseS finishAd");
		stopForceStopTimer();
		removeViewsFromLayout();
		m_callback.onAdFinished(isFinished);
	}

	private static void loadInHouse() {
		CommercialBreakSDKUtils.cbsLog("InHouseS loadInHouse");

		// Empty when the response had no "video" field, was not 200, or failed to parse. Each
		// response clears the fields first, so no earlier ad carries over.
		if(m_video.length() < 1) {
			finishAd(false);

		} else {
			// Add to Parent Layout
			adViewInHouse = new VideoView(CommercialBreakSDKActivity.m_activity);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			m_parentView.addView(adViewInHouse, adViewLayoutParams);
            // addView appends the video as the topmost child; if the layout already had children,
            // raising child 0 puts the earlier first child back above it, so the video stays
            // covered until onPrepared raises it.
            m_parentView.bringChildToFront(m_parentView.getChildAt(0));

			adViewInHouse.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					finishAd(false);
					CommercialBreakSDKUtils.cbsLog("InHouseSsetOnErrorListener");
                    return false;
				}
			});

			adViewInHouse.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					CommercialBreakSDKUtils.cbsLog("InHouseSsetOnPreparedListener");
					// Preparing within the 10 s window cancels the force-stop, so a video longer
					// than 10 s is not cut off.
					stopForceStopTimer();

                    m_parentView.bringChildToFront(adViewInHouse);
				}
			});

			adViewInHouse.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					showEndCard();
				}
			});

			// A tap opens the click-through URL in a browser and saves the position for onResume;
			// returning false leaves the touch unconsumed. With no click-through URL, a tap does
			// nothing.
			adViewInHouse.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (m_click_through.length() > 0) {
							m_click_through = CombreManager.sharedManager().replaceAPIKey(m_click_through);
							stopPosition = adViewInHouse.getCurrentPosition();
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_click_through));
							(CommercialBreakSDKActivity.m_activity).startActivity(browserIntent);
						}
					} catch (Exception e) {}
					return false;
				}
			});

			try {
				// A null MediaController shows no playback controls. Exceptions here are
				// swallowed, so a failed start is ended by the force-stop timer.
				adViewInHouse.setMediaController(null);
				adViewInHouse.setVideoURI(Uri.parse(m_video));
				adViewInHouse.start();
			} catch(Exception e) {}

			// The end card loads while the video plays, so it is ready when playback completes.
			loadEndCard();

		}
	}

	/**
	 * Each view is checked for null, so this can run when only one view, or neither, was created.
	 */
	private static void removeViewsFromLayout() {
		try {
			if(m_parentView != null && adViewInHouse != null) {
				try {
					if(adViewInHouse != null)
						adViewInHouse.stopPlayback();
				} catch(Exception e) {}

				m_parentView.removeView(adViewInHouse);
				adViewInHouse = null;
			}
		} catch(Exception e) {}

		try {
			if(m_parentView != null && m_webView != null) {
				m_parentView.removeView(m_webView);
				m_webView.destroy();
				m_webView = null;
			}
		} catch(Exception e) {}
	}

	private static void callAPIForInHouseAd() {
		MyAsyncHttpClient client = new MyAsyncHttpClient();
		client.get(CombreManager.sharedManager().getInHouseAdUrl(), "", new MyCallback() {
			public void onStart() {}

			public void onFinished(WebServiceResponse result) {
				m_video = m_click_through = m_end_card = "";
				try {
					if (result.responseStatusCode == 200) {
						JSONObject jObject = new JSONObject(result.responseString);
						// Expects {"data":{"ad":{...}}}; if "data" or "ad" is missing,
						// getJSONObject throws and all three fields stay empty.
						jObject = jObject.getJSONObject("data").getJSONObject("ad");
						if(jObject.has("video")) {
							m_video = String.valueOf(jObject.get("video"));
						}
						if(jObject.has("click_through")) {
							m_click_through = String.valueOf(jObject.get("click_through"));
						}
						// The isNull check stops a JSON null from becoming the text "null", which
						// String.valueOf would give for JSONObject.NULL.
						if(jObject.has("end_card") && jObject.get("end_card") != null && !jObject.isNull("end_card")) {
							m_end_card = String.valueOf(jObject.get("end_card"));
                            CommercialBreakSDKUtils.cbsLog(m_end_card);
						}

					} else {
						CombreManager.sharedManager().checkForCommonError(result.responseString);
					}
				} catch (Exception e) { }

				// Runs on every outcome, including non-200 responses and parse errors; loadInHouse
				// decides from m_video.
				loadInHouse();
			}
		});
	}

	/**
	 * Seeks to the position saved at the last tap and restarts playback.
	 */
	public static void onResume() {
		if(adViewInHouse != null) {
			adViewInHouse.seekTo(stopPosition);
			adViewInHouse.start();
		}
	}

	private static void startForceStopTimer() {

		CommercialBreakSDKUtils.cbsLog("InHouseSstartForceStopTimer");

		// Duration and interval are both 10,000 ms, so onFinish fires once after 10 s; the ticks
		// only log.
		m_countDownTimer = new CountDownTimer(10000, 10000) {
			public void onTick(long millisUntilFinished) {
				CommercialBreakSDKUtils.cbsLog("InHouseSstartForceStopTimer onTick");
			}

			public void onFinish() {
				CommercialBreakSDKUtils.cbsLog("InHouseSstartForceStopTimer onFinish");
				forceStopEverything();
			}
		}.start();
	}

	private static void stopForceStopTimer() {
		try {
			if (m_countDownTimer != null)	{
				m_countDownTimer.cancel();
			}
		} catch (Exception e) {}

		CommercialBreakSDKUtils.cbsLog("InHouseSstopForceStopTimer");
	}

	private static void forceStopEverything() {
		CommercialBreakSDKUtils.cbsLog("InHouseSforceStopEverything");
		finishAd(false);
	}

	/**
	 * The card stays GONE until showEndCard, and JavaScript is enabled for its page.
	 */
	private static void loadEndCard()	{

		if(m_end_card.length() > 0) {
			// Add to Parent Layout
			m_webView = new WebView(m_parentView.getContext());
			m_webView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			m_parentView.addView(m_webView, adViewLayoutParams);

			// WebView Listeners
			m_webView.loadUrl(m_end_card);
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			m_webView.setWebViewClient(new WebViewClient()
			{
				// Returns true for every URL, so the WebView never navigates on its own; plain
				// URLs reach it only through the explicit loadUrl calls.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					CommercialBreakSDKUtils.cbsLog(url);

					if(url.startsWith("tel:"))
					{
						// ACTION_DIAL opens the dialer with the number filled in; NEW_TASK lets
						// the start work from a non-Activity context.
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CommercialBreakSDKUtils.m_context.startActivity(intent);
					}
					else if(url.startsWith("mailto:"))
					{
						String[] emailParts = url.split("mailto:");
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{emailParts[1]});
						CommercialBreakSDKUtils.m_context.startActivity(emailIntent);
					}
					else if(url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps/details?id="))
					{
						// Store links are loaded in the card and also handed to the system to open
						// externally.
						view.loadUrl(url);
						try
						{
							Intent intent = new Intent(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							CommercialBreakSDKUtils.m_context.startActivity(intent);
						}
						catch (Exception e) { e.printStackTrace(); }
					}
					else if(url.startsWith("closewindow:"))
					{
						finishAd(true);
					}
					else if(url.startsWith("apsalar:"))
					{
						try {
							if(m_click_through.length() > 0) {
								m_click_through = CombreManager.sharedManager().replaceAPIKey(m_click_through);
								stopPosition = adViewInHouse.getCurrentPosition();
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_click_through));
								(CommercialBreakSDKActivity.m_activity).startActivity(browserIntent);
							}
						} catch (Exception e) {}
					}
					else {

						view.loadUrl(url);
					}
					return true;
				};
			});
		}
	}

	/**
	 * Runs on video completion: it raises the loaded card, or ends the ad with true when there is
	 * none.
	 */
	private static void showEndCard() {
		if(m_end_card.length() > 0) {
			m_webView.setVisibility(View.VISIBLE);
            m_parentView.bringChildToFront(m_webView);

		} else {
			finishAd(true);
		}
	}
}
