/*
 * Stand-in for Tremor Video's TremorVideo (an ad service's SDK, not served here): loadAd fetches the
 * app's ad from the ad server's stand-in (network "tremor") and reports adReady; showAd shows it
 * full screen, with adStart, and adComplete when it is closed.
 */
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;

import adserver.StandInAd;
import adserver.StandInAdActivity;

import java.util.function.Consumer;

import org.json.JSONObject;

public class TremorVideo {
    private static TremorAdStateListener listener;
    private static String appId;
    private static JSONObject ad;

    public static void setAdStateListener(TremorAdStateListener adStateListener) {
        listener = adStateListener;
    }

    public static void initialize(Context context, String tremorAppId) {
        appId = tremorAppId;
    }

    public static void loadAd() throws Exception {
        if (appId == null)
            throw new IllegalStateException("TremorVideo is not initialized");
        ad = null;
        StandInAd.load("tremor", appId, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject loaded) {
                ad = loaded;
                if (listener != null)
                    listener.adReady(ad != null);
            }
        });
    }

    public static boolean showAd(Activity activity, int requestCode) throws Exception {
        if (ad == null)
            return false;
        final TremorAdStateListener shownTo = listener;
        StandInAd.show(activity, ad, StandInAdActivity.class, new StandInAd.Listener() {
            @Override
            public void onShown(StandInAdActivity shown) {
                shownTo.adStart();
            }

            @Override
            public void onClosed() {
                shownTo.adComplete(true, 0);
            }
        });
        ad = null;
        return true;
    }
}
