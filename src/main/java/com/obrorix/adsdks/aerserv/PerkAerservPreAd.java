/*
 * Keeps one AerServ interstitial preloaded so it can be shown without waiting. requestAd kills any
 * previous interstitial, sets the pending and from-init flags, and builds a preloading config
 * whose listener updates those flags. showAd clears m_bIsFromInit, then either reports false at
 * once or shows the ready ad under a ten-second force-stop timer, which AD_IMPRESSION or
 * VIDEO_START cancels. finishAd is reached from dismissal, failure or that timer; it kills the ad,
 * reports to the caller and starts the next request. A one-hour timer and isAdAvailable re-request
 * while idle, and all of this state is static and shared.
 */
package com.obrorix.adsdks.aerserv;

import android.os.CountDownTimer;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;

import java.util.List;

public class PerkAerservPreAd {

    static AdSDKCallback m_callback;
    static RelativeLayout m_parentView;

    /**
     * m_bIsInProcess means a request is pending. m_bIsAdAvailable means PRELOAD_READY arrived and
     * the ad has not been shown. m_bIsFromInit is set by requestAd and cleared by showAd.
     */
    static boolean m_bIsInProcess;
    static boolean m_bIsAdAvailable;
    static boolean m_bIsFromInit;
    static String m_strIdentifier;

    /**
     * Clearing m_bIsFromInit first is what lets finishAd reach the callback; while it is true,
     * finishAd returns early because no caller is waiting.
     */
    public static void showAd(RelativeLayout currentView, String identifier, AdSDKCallback callback){
        m_bIsFromInit = false;
        m_parentView = currentView;
        m_callback = callback;
        m_strIdentifier = identifier;

        // Both checks are needed: the flag says PRELOAD_READY arrived, and the field is null after
        // finishAd or before any requestAd. Either way the caller gets false at once, and finishAd
        // starts a new request.
        if(!m_bIsAdAvailable || aerServInterstitial == null) {
            CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd3");
            finishAd(false);
            return;
        }

        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd");
        CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd1");
                    // Cleared before show so a repeat showAd or an isAdAvailable poll does not
                    // treat the ad being shown as still ready.
                    m_bIsAdAvailable = false;
                    // Started before show, so an ad that never reaches impression or video start
                    // ends with finishAd(false) after ten seconds.
                    startTimerForceStop();
                    aerServInterstitial.show();
                } catch (Exception e) {
                    CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd2");
                    e.printStackTrace();
                    finishAd(false);
                }
            }
        });
    }

    /**
     * The shared ending for dismissal, failure and the force-stop timer. While m_bIsFromInit is
     * true (preloading, no showAd yet) it does nothing, so a failed preload stays silent and is
     * retried later by isAdAvailable or the hourly timer.
     */
    private static void finishAd(boolean bIsFinished){
        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv finishAd");
        if(m_bIsFromInit){
            return;
        }

        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv finishAd1");
        if(aerServInterstitial != null){
            aerServInterstitial.kill();
            // Nulled so the null check in showAd rejects the spent ad until requestAd builds a new
            // one.
            aerServInterstitial = null;
        }

        if(m_callback != null){
            m_callback.onAdFinished(bIsFinished);

        }

        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv finishAd2");
        // requestAd sets m_bIsFromInit back to true, so any further finishAd call before the next
        // showAd returns early instead of calling the callback again.
        requestAd(m_strIdentifier);
        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv finishAd3");
    }



    //AERSERV
    private static AerServInterstitial aerServInterstitial;

    /**
     * Called by outside callers, by finishAd, by the hourly timer and by isAdAvailable. Each call
     * throws away the current interstitial, even a ready one, and restarts the preload.
     */
    public static void requestAd(String placementId){

        // Any exception from kill is ignored and the new request goes on.
        try{
            if(aerServInterstitial != null){
                aerServInterstitial.kill();
                aerServInterstitial = null;
            }
        }catch(Exception e){

        }

        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv requestAd");
        m_bIsInProcess = true;
        m_bIsAdAvailable = false;
        m_bIsFromInit = true;
        m_strIdentifier = placementId;

        // The only event that sets m_bIsAdAvailable is PRELOAD_READY below; AD_LOADED and VC_READY
        // only clear the pending flag.
        final AerServConfig config = new AerServConfig(CommercialBreakSDKUtils.m_context, placementId).setPreload(true);


        config.setEventListener(new AerServEventListener() {
            @Override
            public void onAerServEvent(final AerServEvent event, final List<Object> args) {

                switch(event){
                    /** Called if the ad fails to load.*/
                    case AD_FAILED:
                        CommercialBreakSDKUtils.cbsLog("AerservP AD_FAILED");
                        m_bIsInProcess = false;
                        m_bIsAdAvailable = false;
                        // With m_bIsFromInit still true this only kills the ad; after showAd it
                        // reports false to the caller and re-requests.
                        finishAd(false);
                        break;
                    case AD_CLICKED:
                        CommercialBreakSDKUtils.cbsLog("AerservP AD_CLICKED");
                        break;
                    case AD_COMPLETED:
                        CommercialBreakSDKUtils.cbsLog("AerservP AD_COMPLETED");
                        break;
                    /** The full screen ad was closed. */
                    case AD_DISMISSED:
                        CommercialBreakSDKUtils.cbsLog("AerservP AD_DISMISSED");
                        // Reports true only when a showAd came first; during preload finishAd
                        // returns early.
                        finishAd(true);
                        break;
                    /** The ad was displayed, so the force stop timer is no longer needed. */
                    case AD_IMPRESSION:
                        stopTimerForceStop();
                        CommercialBreakSDKUtils.cbsLog("AerservP AD_IMPRESSION");
                        break;
                    case AD_LOADED:
                        m_bIsInProcess = false;
                        CommercialBreakSDKUtils.cbsLog("AerservP AD_LOADED");
                        break;

                    /**Called if the preloaded ad is ready to be displayed. */
                    case PRELOAD_READY:
                        CommercialBreakSDKUtils.cbsLog("AerservP PRELOAD_READY");
                        m_bIsInProcess = false;
                        m_bIsAdAvailable = true;
                        break;
                    /** The video has started playing. */
                    case VIDEO_START:
                        // Also cancels the force-stop timer; either this event or AD_IMPRESSION is
                        // enough to keep a playing ad from being cut off.
                        stopTimerForceStop();
                        CommercialBreakSDKUtils.cbsLog("AerservP VIDEO_START");
                        break;

                    case VC_READY:
                        CommercialBreakSDKUtils.cbsLog("AerservP VC_READY");
                        m_bIsInProcess = false;
                        break;

                    case VC_REWARDED:
                        CommercialBreakSDKUtils.cbsLog("AerservP VC_REWARDED");
                        break;

                }
            }


        });

        aerServInterstitial = new AerServInterstitial(config);

        // Every request restarts the hourly timer, so a preloaded ad that sits unused is replaced
        // after an hour.
        startTimer();
    }

    static CountDownTimer m_countDownTimer;

    private static void startTimer(){
        stopTimer();
        // Duration and interval are both one hour (3 600 000 ms); only onFinish does any work.
        m_countDownTimer = new CountDownTimer(3600000, 3600000) {
            public void onTick(long millisUntilFinished) {
                // not using
            }

            public void onFinish() {
                // Not while a shown ad plays; its end requests the next one
                if (m_bIsFromInit)
                    requestAd(m_strIdentifier);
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
     * Polling has a side effect: if nothing is ready or pending and no shown ad plays, a new
     * request starts, and this call still returns false.
     */
    public static boolean isAdAvailable(){
        // Example: after a failed preload both flags are false and m_bIsFromInit is true, so the
        // poll starts a fresh request and returns false; once PRELOAD_READY arrives, the next poll
        // returns true.
        if(m_bIsAdAvailable == false && m_bIsInProcess == false && m_bIsFromInit){
            requestAd(m_strIdentifier);
        }
        return m_bIsAdAvailable;
    }


    static CountDownTimer m_forceStopTimer;

    private static void startTimerForceStop(){
        stopTimerForceStop();
        // 10 000 ms, so a shown ad has ten seconds to reach AD_IMPRESSION or VIDEO_START.
        m_forceStopTimer = new CountDownTimer(10000, 10000) {
            public void onTick(long millisUntilFinished) {
                // not using
            }

            public void onFinish() {
                forceStopEverything();
            }
        }.start();
    }

    private static void stopTimerForceStop(){
        try{
            if(m_forceStopTimer != null){
                m_forceStopTimer.cancel();
            }
        }catch (Exception e){

        }
    }

    private static void forceStopEverything(){
        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv forceStopEverything");
        // Reports false; because showAd cleared m_bIsFromInit, this also kills the stuck ad and
        // requests a new one.
        finishAd(false);
    }
}
