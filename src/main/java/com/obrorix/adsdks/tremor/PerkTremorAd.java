/*
 * Runs one full-screen Tremor video ad and reports its outcome once through a callback. startAd
 * stores the callback, registers a state listener, initializes the SDK with the key and starts
 * loading. When the listener's adReady reports a ready ad, the ad is shown on the UI thread. Each
 * failure path and adComplete ends in finishAd, which calls the callback and then clears it.
 */
package com.obrorix.adsdks.tremor;

import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

public class PerkTremorAd {

	/**
	 * Request code passed to TremorVideo.showAd together with the host activity.
	 */
	static final int TREMORVIDEO_REQUEST_CODE = 0xBEEF;
	static RelativeLayout m_parentView;
	/**
	 * Cleared by finishAd after the first report, so later events for the same ad produce no
	 * second callback.
	 */
	static AdSDKCallback m_callback;

	public static void startAd(RelativeLayout parentView, String strKey, String strAdTagUrl, AdSDKCallback callback){
		m_parentView = parentView;
		m_callback = callback;
		CommercialBreakSDKUtils.cbsLog("TremorS  Init");
		/* Initialize a listener and listen to certain events within the ad. */
		TremorVideo.setAdStateListener(new TremorAdStateListener() {
			/** Called when video starts **/
			public void adStart() {
				CommercialBreakSDKUtils.cbsLog("TremorS adStart");
			}
			/** Called when ad is ready **/
			public void adReady(boolean ready) {
				CommercialBreakSDKUtils.cbsLog("TremorS adReady");
				/* Display a full-screen ad when it's ready */
				if(ready){
					// showAd is posted through runOnUiThread, so it runs on the UI thread whatever
					// thread delivers adReady.
					CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								// A false return and a thrown exception are both reported as a
								// failed ad.
								if(!TremorVideo.showAd(CommercialBreakSDKActivity.m_activity, TREMORVIDEO_REQUEST_CODE)) {
									CommercialBreakSDKUtils.cbsLog("TremorS adReady1");
									finishAd(false);
								}
							}catch(Exception e) {
								CommercialBreakSDKUtils.cbsLog("TremorS adReady2");
								finishAd(false);
							}
						}
					});
				} else {
					CommercialBreakSDKUtils.cbsLog("TremorS adReady3");
					finishAd(false);
				}
			}
			/** Called when video completes **/
			public void adComplete(boolean success, int cuePoint) {
				CommercialBreakSDKUtils.cbsLog("TremorS adComplete");
				// The success flag from the SDK is passed straight through to the callback.
				finishAd(success);
			}
			/** Called when user leaves app **/
			public void leftApp() {
				CommercialBreakSDKUtils.cbsLog("TremorS leftApp"); 
			}
		});
		
		/* Initialize TremorVideo before loading */
		TremorVideo.initialize(CommercialBreakSDKActivity.m_activity, strKey);
		// The listener is registered before initialize and loadAd, so events caused by loading
		// reach it; a load exception is reported as failure at once.
		try {
			TremorVideo.loadAd();
		} catch (Exception e) {
			CommercialBreakSDKUtils.cbsLog("TremorS load ad exception: "+e.getMessage());
			finishAd(false);
		} 
	}

	/**
	 * The callback is called at most once per startAd, because it is nulled after use.
	 */
	private static void finishAd(boolean bValue) {
		CommercialBreakSDKUtils.cbsLog("TremorS  finishAd");
		if(m_callback!=null){
			m_callback.onAdFinished(bValue);
			m_callback = null;
		}
	}

}
