/*
 * Shows an AerServ interstitial on demand with no preloading: startAd stores the caller's
 * callback, builds a config for the placement and calls show right away. Listener events are
 * passed to the UI thread. AD_DISMISSED reports true and AD_FAILED reports false, both through
 * finishAd, and every other event is ignored.
 */
package com.obrorix.adsdks.aerserv;

import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;

import java.util.List;

public class PerkAerservAd {

    /**
     * Static, so a second startAd before the first ad ends replaces the callback, and the first
     * ad's result goes to the newer caller.
     */
    static AdSDKCallback m_callback;
    static RelativeLayout m_parentView;

    public static void startAd(RelativeLayout currentView, String identifier, AdSDKCallback callback){
        CommercialBreakSDKUtils.cbsLog("AerservS startAd");
        m_parentView = currentView;
        m_callback = callback;

        loadAerserv(identifier);
    }

    /**
     * The interstitial is killed before the callback runs. bIsFinished is true only for AD_DISMISSED.
     */
    private static void finishAd(boolean bIsFinished){
        CommercialBreakSDKUtils.cbsLog("AerservS finishAd");
        if(aerServInterstitial != null){
            aerServInterstitial.kill();
        }
        m_callback.onAdFinished(bIsFinished);
    }


    //AERSERV
    private static AerServInterstitial aerServInterstitial;

    private static void loadAerserv(String placementId){
        CommercialBreakSDKUtils.cbsLog("AerservS load");
        final AerServConfig config = new AerServConfig(CommercialBreakSDKUtils.m_context, placementId);


        config.setEventListener(new AerServEventListener() {
            @Override
            public void onAerServEvent(final AerServEvent event, final List<Object> args) {

                //Event handling for any UI must run on the UI thread
                CommercialBreakSDKActivity.m_activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // Events other than the two below fall to default and do nothing, so
                        // clicks or impressions never end the ad here.
                        switch(event){
                            //The ad was closed, report success.
                            case AD_DISMISSED:
                                finishAd(true);
                                break;
                            //Called if the ad fails to load.
                            case AD_FAILED:
                                finishAd(false);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        aerServInterstitial = new AerServInterstitial(config);

        // show follows construction directly; the only outcomes handled are the AD_DISMISSED and
        // AD_FAILED events from the listener above.
        aerServInterstitial.show();
    }
}
