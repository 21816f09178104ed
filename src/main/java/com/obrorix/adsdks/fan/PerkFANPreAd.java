/*
 * Keeps one com.facebook.ads interstitial loaded ahead of time, using the same flags as the
 * AerServ preloader but with no force-stop timer. requestAd destroys any old ad, marks a request
 * pending, restarts the hourly timer and loads a new ad; onAdLoaded makes it available. showAd
 * clears m_bIsFromInit and either shows the loaded ad on the UI thread or reports false straight
 * away. Only after a showAd does finishAd call back and request the next ad.
 */
package com.obrorix.adsdks.fan;

import android.os.CountDownTimer;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class PerkFANPreAd {

    static AdSDKCallback m_callback;

    static boolean m_bIsInProcess;
    static boolean m_bIsAdAvailable;
    /**
     * True from requestAd until showAd; finishAd checks it to decide whether a caller is waiting
     * for a result.
     */
    static boolean m_bIsFromInit;
    static String m_strIdentifier;
    /**
     * Stored only so that later requests from finishAd, the timer or isAdAvailable can pass it on
     * again.
     */
    static String m_strUrl;


    public static void showAd(String identifier, String url, AdSDKCallback callback){
        CommercialBreakSDKUtils.cbsLog("FANP showAd");
        m_bIsFromInit = false;
        m_strIdentifier = identifier;
        m_strUrl = url;
        m_callback = callback;

        if(m_bIsAdAvailable){
            // Cleared before show so a poll during playback does not report the showing ad as
            // available.
            m_bIsAdAvailable = false;
            CommercialBreakSDKActivity.m_activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    adViewInterstitialAd.show();
                }
            });
        }else{
            // m_bIsFromInit is already false here, so this calls back with false and starts a new
            // request.
            finishAd(false);
        }
    }


    public static void requestAd(String identifier, String url) {
        CommercialBreakSDKUtils.cbsLog("FANP requestAd");
        m_bIsInProcess = true;
        m_bIsAdAvailable = false;
        m_bIsFromInit = true;
        m_strIdentifier = identifier;
        m_strUrl = url;
        // The hourly timer starts before the load, so a request that never answers is retried
        // after an hour if no showAd comes in between.
        startTimer();


        if (adViewInterstitialAd != null)
            adViewInterstitialAd.destroy();
        adViewInterstitialAd = new InterstitialAd(CommercialBreakSDKUtils.m_context, identifier);
        adViewInterstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                m_bIsInProcess = false;
                m_bIsAdAvailable = false;
                // During preload this only destroys the ad and returns; the flags are left false,
                // so isAdAvailable retries.
                finishAd(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                m_bIsInProcess = false;
                m_bIsAdAvailable = true;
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
        CommercialBreakSDKUtils.cbsLog("FANP finishAd");
        if(adViewInterstitialAd != null){
            // Destroy runs before the m_bIsFromInit check, so it also happens on the preload path.
            adViewInterstitialAd.destroy();
        }
        if(m_bIsFromInit){
            return;
        }
        m_callback.onAdFinished(bIsFinished);
        // requestAd sets m_bIsFromInit back to true, so a further finishAd before the next showAd
        // does not call back again.
        requestAd(m_strIdentifier, m_strUrl);
    }

    static CountDownTimer m_countDownTimer;

    private static void startTimer(){
        stopTimer();
        m_countDownTimer = new CountDownTimer(3600000, 3600000) {
            public void onTick(long millisUntilFinished) {
                // not using
            }

            public void onFinish() {
                // Not while a shown ad plays; its end requests the next one
                if (m_bIsFromInit)
                    requestAd(m_strIdentifier, m_strUrl);
            }
        }.start();

    }

    private static void stopTimer(){
        try{
            if(m_countDownTimer != null){
                m_countDownTimer.cancel();
            }
        }catch (Exception e){

        }

    }

    /**
     * Polling starts a request when nothing is loaded or pending and no shown ad plays, and that
     * call still returns false.
     */
    public static boolean isAdAvailable(){
        // Example: after onError, m_bIsAdAvailable and m_bIsInProcess are false and m_bIsFromInit
        // is true, so this poll requests again and returns false; once onAdLoaded runs, the next
        // poll returns true.
        if(m_bIsAdAvailable == false && m_bIsInProcess == false && m_bIsFromInit){
            requestAd(m_strIdentifier, m_strUrl);
        }
        return m_bIsAdAvailable;
    }

    //FAN
    private static InterstitialAd adViewInterstitialAd;
}
