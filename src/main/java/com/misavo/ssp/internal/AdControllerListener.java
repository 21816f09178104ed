package com.misavo.ssp.internal;

import android.view.View;

/**
 * Hears an AdController; the events that an ad unit does not need are empty here.
 */
public abstract class AdControllerListener {
    public abstract void onAdLoaded();

    public abstract void onAdViewLoaded(View adView, int verticalGravity);

    public abstract void onAdImpression();

    public abstract void onAdError(AdLogEvent error);

    public abstract void onAdClickThrough(String url, boolean inAppBrowser);

    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }

    public void onAdStarted() {
    }

    public void onAdStopped() {
    }
}
