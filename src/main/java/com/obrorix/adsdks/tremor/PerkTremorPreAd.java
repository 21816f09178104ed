package com.obrorix.adsdks.tremor;

import android.os.CountDownTimer;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

/**
 * Prefetches a Tremor ad ahead of time. showAd plays it only if one is ready, and every finished
 * show starts a new prefetch.
 */
public class PerkTremorPreAd {

	static final int TREMORVIDEO_REQUEST_CODE = 0xBEEF;
	static boolean m_bIsAdAvailable = false;
	/**
	 * True from requestAd until adReady or adComplete arrives. isAdAvailable uses it to avoid
	 * starting a second request.
	 */
	static boolean m_bIsInProcess = false;
	static CountDownTimer m_countDownTimer;
	static String m_strIdentifier;
	static String m_strUrl;
	/**
	 * True while the listener belongs to a prefetch that has not been shown yet. finishAd does
	 * nothing then, so a failed prefetch neither calls back nor re-requests.
	 */
	static boolean m_bIsFromInit;
	static AdSDKCallback m_callback;

	public static void showAd(String strIdentifier, String strUrl, final AdSDKCallback callback){
		CommercialBreakSDKUtils.cbsLog("TremorP  showAd");
		m_strIdentifier = strIdentifier;
		m_strUrl = strUrl;
		m_callback = callback;
		m_bIsFromInit = false;
		if(m_bIsAdAvailable){
			// Cleared before showing so the same prefetched ad is not shown twice.
			m_bIsAdAvailable = false;
			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if(!TremorVideo.showAd(CommercialBreakSDKActivity.m_activity, TREMORVIDEO_REQUEST_CODE)) {
							CommercialBreakSDKUtils.cbsLog("TremorP adReady1");
							finishAd(false);
						}
					}catch(Exception e) {
						CommercialBreakSDKUtils.cbsLog("TremorP adReady2");
						finishAd(false);
					}
				}
			});
		} else {
			// No prefetched ad: report failure. Because m_bIsFromInit is false here, finishAd also
			// starts a fresh prefetch.
			finishAd(false);
		}
	}


	public static void requestAd(String strIdentifier, String strUrl){
		CommercialBreakSDKUtils.cbsLog("TremorP  requestAd");
		m_bIsInProcess = true;
		m_bIsAdAvailable = false;
		m_strIdentifier = strIdentifier;
		m_strUrl = strUrl;
		m_bIsFromInit = true;
		CommercialBreakSDKUtils.cbsLog("TremorP  Init");
		/* Initialize a listener and listen to certain events within the ad. */
		TremorVideo.setAdStateListener(new TremorAdStateListener() {
			/** Called when video starts **/
			public void adStart() {
				CommercialBreakSDKUtils.cbsLog("TremorP adStart");
			}
			/** Called when ad is ready **/
			public void adReady(boolean ready) {
				m_bIsInProcess = false;
				CommercialBreakSDKUtils.cbsLog("TremorP adReady");
				/* Remember whether a prefetched ad can be shown later */
				m_bIsAdAvailable = ready;
				if(!ready){
					CommercialBreakSDKUtils.cbsLog("TremorP adReady3");
					finishAd(false);
				}
			}
			/** Called when video completes **/
			public void adComplete(boolean success, int cuePoint) {
				m_bIsInProcess = false;
				CommercialBreakSDKUtils.cbsLog("TremorP adComplete");
				finishAd(success);
			}
			/** Called when user leaves app **/
			public void leftApp() {
				CommercialBreakSDKUtils.cbsLog("TremorP leftApp"); 
			}
		});
		/* Initialize TremorVideo before loading */
		TremorVideo.initialize(CommercialBreakSDKUtils.m_context, m_strIdentifier);
		try {
			TremorVideo.loadAd();
		} catch (Exception e) {
			CommercialBreakSDKUtils.cbsLog("TremorP load ad exception: "+e.getMessage());
			finishAd(false);
		} 

		// Starts even if loadAd threw, so the hourly retry still happens.
		startTimer();
	}

	private static void finishAd(boolean bValue) {
		CommercialBreakSDKUtils.cbsLog("TremorP  finishAd");
		if(!m_bIsFromInit){
			if(m_callback!=null){
				m_callback.onAdFinished(bValue);
				m_callback = null;
			}
			// requestAd sets m_bIsFromInit back to true, so events from the new prefetch never
			// reach the callback just cleared.
			requestAd(m_strIdentifier, m_strUrl);
		}
	}
	
	private static void startTimer(){
		// Cancels any earlier countdown so repeated requests leave only one pending.
		stopTimer();
		// 3,600,000 ms is one hour. After it elapses the ad is requested again, refreshing one
		// held that long.
		m_countDownTimer  = new CountDownTimer(3600000, 3600000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				// Not while a shown ad plays; its end requests the next one
				if (m_bIsFromInit)
					requestAd(m_strIdentifier, m_strUrl);
			}
		}.start();
	}
	
	private static void stopTimer(){
		try {
			if(m_countDownTimer!=null){
				m_countDownTimer.cancel();
			}
		}catch(Exception e) {

		}
	}
	
	/**
	 * When nothing is cached, no request is pending and no shown ad plays, this starts one. The
	 * return value is the state before that request completes, so it is false right after a
	 * failure.
	 */
	public static boolean isAdAvailable(){
		if(!m_bIsAdAvailable&&!m_bIsInProcess&&m_bIsFromInit){
			requestAd(m_strIdentifier, m_strUrl);
		}
		return m_bIsAdAvailable;
	}

}
