/*
 * Stand-in for Facebook Audience Network's InterstitialAd (an ad service's SDK, not served here):
 * loads the placement's ad from the ad server's stand-in (network "fan") and shows it full screen.
 */
package com.facebook.ads;

import android.content.Context;

import adserver.StandInAd;
import adserver.StandInAdActivity;

import java.util.function.Consumer;

import org.json.JSONObject;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private JSONObject ad;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.load("fan", placementId, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject loaded) {
                if (destroyed)
                    return;
                ad = loaded;
                if (ad == null)
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                else
                    listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean show() {
        if (ad == null || destroyed)
            return false;
        // Taps on the shown ad never reach the listener's onAdClicked in this stub, unlike
        // Audience Network, which reports a click on an interstitial through that callback.
        StandInAd.show(context, ad, StandInAdActivity.class, new StandInAd.Listener() {
            @Override
            public void onShown(StandInAdActivity activity) {
                listener.onInterstitialDisplayed(InterstitialAd.this);
            }

            @Override
            public void onClosed() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        ad = null;
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
