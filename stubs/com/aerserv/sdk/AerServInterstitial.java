/*
 * Stand-in for AerServ's AerServInterstitial (an ad service's SDK, not served here): loads the
 * placement's ad from the ad server's stand-in (network "aerserv"), at once when preloading, else
 * on show, and shows it full screen. Events: PRELOAD_READY or AD_LOADED, or AD_FAILED; then
 * AD_IMPRESSION, VIDEO_START, AD_COMPLETED and AD_DISMISSED.
 */
package com.aerserv.sdk;

import adserver.StandInAd;
import adserver.StandInAdActivity;

import java.util.Collections;
import java.util.function.Consumer;

import org.json.JSONObject;

public class AerServInterstitial {
    private final AerServConfig config;
    private JSONObject ad;
    private boolean killed;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload)
            load(false);
    }

    private void load(final boolean thenShow) {
        StandInAd.load("aerserv", config.placement, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject loaded) {
                if (killed)
                    return;
                ad = loaded;
                if (ad == null) {
                    event(AerServEvent.AD_FAILED);
                } else if (thenShow) {
                    event(AerServEvent.AD_LOADED);
                    display();
                } else {
                    event(AerServEvent.PRELOAD_READY);
                }
            }
        });
    }

    private void event(AerServEvent event) {
        if (config.listener != null && !killed)
            config.listener.onAerServEvent(event, Collections.<Object>emptyList());
    }

    public void show() {
        if (ad == null)
            load(true);
        else
            display();
    }

    private void display() {
        StandInAd.show(config.context, ad, StandInAdActivity.class, new StandInAd.Listener() {
            @Override
            public void onShown(StandInAdActivity activity) {
                event(AerServEvent.AD_IMPRESSION);
                event(AerServEvent.VIDEO_START);
            }

            @Override
            public void onClosed() {
                event(AerServEvent.AD_COMPLETED);
                event(AerServEvent.AD_DISMISSED);
            }
        });
        ad = null;
    }

    public void kill() {
        killed = true;
    }
}
