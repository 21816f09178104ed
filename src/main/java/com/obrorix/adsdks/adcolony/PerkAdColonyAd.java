/*
 * Shows one interstitial ad per call through the AdMarvel interstitial API and reports the outcome
 * once to the caller's AdSDKCallback. startAd stores the identifier, URL and callback in static
 * fields, initializes AdMarvel on the host activity, builds a fresh AdMarvelInterstitialAds with
 * an anonymous listener and requests an ad. The listener displays the ad as soon as it arrives.
 * Each failure path (request failed, ad not available, display refused) reports false, and closing
 * a displayed ad reports true after finishing the launched ad activity. All state is static, so a
 * later startAd replaces the callback that any earlier ad's events report to.
 */
package com.obrorix.adsdks.adcolony;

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

public class PerkAdColonyAd {
/**
 * The identifier and URL are passed to requestNewInterstitialAd, and the callback is read by
 * finishAd, so all three are set before the request starts.
 */
static String m_identifier = "";	
    static AdSDKCallback m_callback;
    
    static String m_url;
    
	public static void startAd(String strIdentifier, String strUrl,
			AdSDKCallback callback) {
		
		CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS startAd");
		m_callback = callback;
		m_identifier = strIdentifier;
		m_url = strUrl;
		 // The empty map initializes AdMarvel with no per-network settings.
		 Map<AdMarvelUtils.SDKAdNetwork, String> params = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
				AdMarvelUtils.initialize(CommercialBreakSDKActivity.m_activity, params
				);
				
				 // A new instance with its own listener is built on each call, so events from this
				 // request reach only this listener.
				 AdMarvelInterstitialAds adMarvelInterstitialAds = new AdMarvelInterstitialAds(CommercialBreakSDKUtils.m_context);
		           
		            adMarvelInterstitialAds.setListener(new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {
		            	
		    	           
						@Override
						public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) 
						{
							CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS0");
						
						}

						
						@Override
						public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds,
								AdMarvelAd adMarvelAd) {
								CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS1");
								
									// If no ad is available at delivery time, false is reported at
									// once instead of calling displayInterstitial.
									if (adMarvelInterstitialAds.isInterstitialAdAvailable()) {
										CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS3");
										boolean bSuc = adMarvelInterstitialAds.displayInterstitial(CommercialBreakSDKActivity.m_activity, sdkAdNetwork,
												adMarvelAd);
										// A successful display reports nothing here; the result
										// comes later from onCloseInterstitialAd as true.
										if(bSuc == false){
											CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS4");
											PerkAdColonyAd.finishAd(false);
										}
									}
									else{
										CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS5");
										PerkAdColonyAd.finishAd(false);
									}
						}

						@Override
						public void onFailedToReceiveInterstitialAd(
								AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds, int errorCode,
								AdMarvelUtils.ErrorReason errorReason) {
							// The error code and reason are not used; any failed request ends the
							// ad with false.
							CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS6");
				            PerkAdColonyAd.finishAd(false);
							
						}

						
						@Override
						public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {

							CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS7");
							// Close whichever ad activity was launched, checking the non-video one
							// first. Both are cleared then, so the next ad finds only its own.
							if (m_adMarvelActivity != null) {
								m_adMarvelActivity.finish();
							} else if (m_adMarvelVideoActivity != null) {
								m_adMarvelVideoActivity.finish();
							}
							m_adMarvelActivity = null;
							m_adMarvelVideoActivity = null;
							
							PerkAdColonyAd.finishAd(true);
						}

						@Override
						public void onAdmarvelActivityLaunched(
								AdMarvelActivity adMarvelActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {
							CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS8");
							// The activity is kept so that onCloseInterstitialAd can finish it.
							m_adMarvelActivity = adMarvelActivity;
						
							
						}

						@Override
						public void onAdMarvelVideoActivityLaunched(
								AdMarvelVideoActivity adMarvelVideoActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {

							CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS9");
							m_adMarvelVideoActivity = adMarvelVideoActivity;
							
						}

						@Override
						public void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds adMarvelInterstitialAds) {
							CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS10");
							
						}


						@Override
						public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds) {

							CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS11");
							
						}
		 });
			// No targeting map is passed, unlike the preload class.
			adMarvelInterstitialAds.requestNewInterstitialAd(CommercialBreakSDKUtils.m_context, null,m_identifier,m_url);
	
	}


	

	/**
	 * These are set by the launch callbacks and cleared on close, so at most one of them is held
	 * between ads.
	 */
	private static AdMarvelActivity m_adMarvelActivity = null;
	private static AdMarvelVideoActivity m_adMarvelVideoActivity = null;
	
	
	 /**
	  * This relies on startAd having set m_callback, and it forwards to the callback from the
	  * latest startAd.
	  */
	 private static void finishAd(boolean bIsFinished){
	    	CommercialBreakSDKUtils.cbsLog("AdColonyS finishAd");
	    	m_callback.onAdFinished(bIsFinished);
	    }
}
