/*
 * Shows a com.facebook.ads interstitial on demand. startAd builds the ad for the given placement
 * and loads it, and shows it on the UI thread as soon as onAdLoaded fires. onError reports false
 * and onInterstitialDismissed reports true, each through finishAd, which destroys the ad before
 * calling the callback.
 */
package com.obrorix.adsdks.fan;

import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class PerkFANAd {

    static AdSDKCallback m_callback;
    static RelativeLayout m_parentView;

    public static void startAd(RelativeLayout currentView, String identifier, String url, AdSDKCallback callback){
        CommercialBreakSDKUtils.cbsLog("FANS startAd");
        m_parentView = currentView;
        m_callback = callback;

        // Each call replaces the static field; the listener reads that field, so show always acts
        // on the ad built last.
        adViewInterstitialAd = new InterstitialAd(CommercialBreakSDKUtils.m_context, identifier);
        adViewInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                finishAd(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the load callback is moved to the UI thread before show; error and
                // dismissal run on whatever thread the listener is called on.
                CommercialBreakSDKActivity.m_activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        adViewInterstitialAd.show();
                    }
                });
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finishAd(true);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        adViewInterstitialAd.loadAd();
    }

    private static void finishAd(boolean bIsFinished){
        CommercialBreakSDKUtils.cbsLog("FANS finishAd");
        if(adViewInterstitialAd != null){
            // Destroyed before the callback runs; the field is not cleared, so the next startAd
            // overwrites it.
            adViewInterstitialAd.destroy();
        }
        m_callback.onAdFinished(bIsFinished);
    }

    //FAN
    private static InterstitialAd adViewInterstitialAd;
}
