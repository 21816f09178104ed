/*
 * Callbacks for an interstitial's load, display, click and end; each call passes the interstitial,
 * so one listener can serve several.
 */
package com.misavo.ads;

/**
 * InterstitialListener will notify you of ad events.
 */
public interface InterstitialListener {

    void onAdImpression(Interstitial interstitial);

    void onAdLoaded(Interstitial interstitial);

    void onAdError(Interstitial interstitial, AdErrorEvent adErrorEvent);

    void onAdClickThrough(Interstitial interstitial, String clickThroughUrl, boolean openInBrowser);

    void onAdStarted(Interstitial interstitial);

    void onAdStopped(Interstitial interstitial);
}
