/*
 * Preloads an interstitial through the AdMarvel API so it can be shown on demand, held in a lazily
 * created singleton. requestAd marks a load in progress, restarts a one-hour refresh timer and
 * requests an ad with a postal-code target. The shared listener then caches the received network
 * and ad and sets the availability flag. showAd displays the cached ad if the flag is set and
 * reports false otherwise. m_bIsFromInit is true after requestAd and false after showAd, so
 * finishAd notifies the callback and reloads only for outcomes that follow showAd.
 */
package com.obrorix.adsdks.adcolony;

import android.app.Activity;
import android.os.CountDownTimer;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;

import java.util.HashMap;
import java.util.Map;

public class PerkAdColonyPreAd {
	private static final String POSTAL_CODE_VAL = "64106";

	private static final String POSTAL_CODE = "POSTAL_CODE";

	/**
	 * This is created on the first sharedManager call and then reused, so all flags and cached ads
	 * live in one instance.
	 */
	static PerkAdColonyPreAd sPerkAdColonyPreAd = null;
	CountDownTimer m_countDownTimer;
	
	/**
	 * This is true from requestAd until the listener reports that an ad was received or the
	 * request failed.
	 */
	boolean m_bIsInProcess = false;
	boolean m_bIsAdAvailable = false;
	boolean m_bIsFromInit = false;
	String m_strIdentifier;
	String m_strUrl;
	
AdSDKCallback m_callback;
    
	public static PerkAdColonyPreAd sharedManager() {
		
		if(sPerkAdColonyPreAd == null){
			sPerkAdColonyPreAd = new PerkAdColonyPreAd(); 
		}
		return sPerkAdColonyPreAd;
	}
	public  void showAd( String strIdentifier, String strUrl,
		AdSDKCallback callback) {
		
		CommercialBreakSDKUtils.cbsLog("AdColonyP showAd");
		
		// Clearing this first makes every finishAd below, including the immediate failures, notify
		// the callback and start the next preload.
		m_bIsFromInit = false;
		m_strIdentifier = strIdentifier;
		m_strUrl = strUrl;
		m_callback = callback;
		if(m_bIsAdAvailable){
			
			// The flag is consumed before display, so a second showAd reports false instead of
			// showing the same cached ad again.
			m_bIsAdAvailable = false;
		
		// m_adMarvelInterstitialAds is non-null here because only the listener sets
		// m_bIsAdAvailable, and requestAd attaches the listener.
		if (m_adMarvelInterstitialAds.isInterstitialAdAvailable()) {
            CommercialBreakSDKUtils.cbsLog("AdColonyP showAd1");
			boolean bSuc = m_adMarvelInterstitialAds.displayInterstitial(CommercialBreakSDKActivity.m_activity, m_sdkAdNetwork,
					m_adMarvelAd);
			// On false, finishAd reports false and then calls requestAd to load a replacement.
			if(bSuc == false){
				
				CommercialBreakSDKUtils.cbsLog("AdColonyP showAd4");
				finishAd(false);
				
			}
		}
		else{
	         
			 CommercialBreakSDKUtils.cbsLog("AdColonyP showAd2");
		      finishAd(false);  	
		}
		}else{
			
			
			// With nothing cached, the caller hears false immediately, and finishAd starts a fresh
			// load.
			CommercialBreakSDKUtils.cbsLog("AdColonyP showAd3");
			
			finishAd(false);
		}
     
	}
	/**
	 * One listener object is shared by every instance that requestAd creates, so events from an
	 * older instance update the same fields.
	 */
	AdMarvelInterstitialAds.AdMarvelInterstitialAdListener adMarvelInterstitialAdListener = new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {
		
		@Override
		public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
			
			CommercialBreakSDKUtils.cbsLog("admarvel onRequestInterstitialAd");
			               
		
			
		}
		
		@Override
		public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds,
				com.admarvel.android.ads.AdMarvelAd adMarvelAd) {
			
			CommercialBreakSDKUtils.cbsLog("admarvel onReceiveInterstitialAd");
			    // The network and ad are kept for the later displayInterstitial call in showAd.
			    m_sdkAdNetwork = sdkAdNetwork;
			
				m_adMarvelAd = adMarvelAd;
			  
			  m_bIsInProcess = false;
			  m_bIsAdAvailable = true;
			
		}
		
		@Override
		public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds,
				int errorCode, AdMarvelUtils.ErrorReason errorReason) {
			
			CommercialBreakSDKUtils.cbsLog("admarvel onFailedToReceiveInterstitialAd");
			
			// During a preload, m_bIsFromInit is true and finishAd does nothing, so a failed load
			// is retried by isAdAvailable or by the hourly timer.
			m_bIsInProcess = false;
			m_bIsAdAvailable = false;
			

			finishAd(false);
			
		}
		
		@Override
		public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {

			CommercialBreakSDKUtils.cbsLog("admarvel onCloseInterstitialAd");
			if (m_adMarvelActivity != null) {
				m_adMarvelActivity.finish();
			} else if (m_adMarvelVideoActivity != null) {
				m_adMarvelVideoActivity.finish();
			}
			m_adMarvelActivity = null;
			m_adMarvelVideoActivity = null;
			
			// After showAd, this reports true and makes finishAd preload the next ad.
			finishAd(true);
		}
		
		@Override
		public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {
			

			CommercialBreakSDKUtils.cbsLog("admarvel onAdmarvelActivityLaunched");

			m_adMarvelActivity = adMarvelActivity;
		
			
		}
		
		@Override
		public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {

			CommercialBreakSDKUtils.cbsLog("admarvel onAdMarvelVideoActivityLaunched");
			m_adMarvelVideoActivity = adMarvelVideoActivity;
			
		}
		
		@Override
		public void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds adMarvelInterstitialAds) {
			
			CommercialBreakSDKUtils.cbsLog("admarvel onClickInterstitialAd");
			
		}
		

		@Override
		public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds) {
			CommercialBreakSDKUtils.cbsLog("admarvel onInterstitialDisplayed");
			
		}
		};

		
	
	
	
	private AdMarvelUtils.SDKAdNetwork m_sdkAdNetwork;
	private AdMarvelAd m_adMarvelAd;
	private AdMarvelInterstitialAds m_adMarvelInterstitialAds;

	public void requestAd(String strIdentifier, String strUrl
			) {
        
		 Map<AdMarvelUtils.SDKAdNetwork, String> params = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
			// The cast needs CommercialBreakSDKUtils.m_context to be an Activity.
			AdMarvelUtils.initialize((Activity) CommercialBreakSDKUtils.m_context, params);
			
			CommercialBreakSDKUtils.cbsLog("AdColonyP requestAd");	
		m_bIsInProcess = true;
		m_bIsAdAvailable = false;
		m_bIsFromInit = true;
		m_strIdentifier = strIdentifier;
		m_strUrl = strUrl;
		
		// startTimer cancels any earlier countdown, so only the latest request's one-hour refresh
		// is pending.
		startTimer();
		
		  Map<String, Object> targetParams = new HashMap<String, Object>();
			targetParams.put(POSTAL_CODE, POSTAL_CODE_VAL);
			
			// Each request replaces the previous instance, and showAd always displays through the
			// latest one.
			m_adMarvelInterstitialAds = new AdMarvelInterstitialAds(CommercialBreakSDKUtils.m_context);
		       
			m_adMarvelInterstitialAds.setListener(adMarvelInterstitialAdListener);
	
			m_adMarvelInterstitialAds.requestNewInterstitialAd(CommercialBreakSDKUtils.m_context, targetParams, m_strIdentifier, m_strUrl);
			
		
	}
	
	 private AdMarvelActivity m_adMarvelActivity = null;
	 private AdMarvelVideoActivity m_adMarvelVideoActivity = null;

	 /**
	  * This acts only when m_bIsFromInit is false, which means showAd ran since the last
	  * requestAd. requestAd then sets it back to true, so one showAd produces at most one
	  * notification and one reload.
	  */
	 private void finishAd(boolean bIsFinished){
	    	
		 CommercialBreakSDKUtils.cbsLog("AdColonyP finishAd");
		 
		 if(m_bIsFromInit == false){
				m_callback.onAdFinished(bIsFinished);
				requestAd(m_strIdentifier, m_strUrl);
			 
		 }
	    	
	    }
	 
	 
	
	 private void startTimer(){

			stopTimer();
			
			// Both the duration and the interval are 1000 * 60 * 60 = 3,600,000 ms, one hour.
			// onTick does nothing, so only onFinish matters, and it fires once after an hour.
			m_countDownTimer = new CountDownTimer(1000 * 60 * 60, 1000 * 60 * 60) {

				@Override
				public void onTick(long millisUntilFinished) {
					
				}

				@Override
				public void onFinish() {

                  
					// requestAd calls startTimer again, so the refresh repeats every hour; not while a
					// shown ad plays, whose end requests the next one.
					if (m_bIsFromInit)
						requestAd(m_strIdentifier, m_strUrl);
					

				}

			};
			
     m_countDownTimer.start();
     
     
		    }

			/**
			 * Any exception from cancel is caught and ignored, so startTimer always goes on to
			 * create the new timer.
			 */
			private void stopTimer(){
				
				try {

					if (m_countDownTimer != null) {
						
						m_countDownTimer.cancel();
					
					}

				} catch (Exception e) {

				}
			}

		public boolean isAdAvailable() {

			// A request starts only when none is outstanding, nothing is cached and no shown ad
			// plays. The current flag is returned, so this call still returns false after
			// starting one.
			if (m_bIsAdAvailable == false && m_bIsInProcess == false && m_bIsFromInit) {
				// This reuses the identifier and URL stored by the latest requestAd or showAd.
				requestAd(m_strIdentifier, m_strUrl);
			}
			return m_bIsAdAvailable;
		}
}
