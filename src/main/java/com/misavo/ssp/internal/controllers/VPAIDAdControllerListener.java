/*
 * Receives a VPAIDAdController's events: the presented view, loading, start and stop, the
 * impression, quartiles and completion, pause and play, skipping, duration and skippable changes,
 * click-throughs and errors.
 */
package com.misavo.ssp.internal.controllers;

import android.view.View;

import com.misavo.ssp.internal.AdLogEvent;

/**
 * Events that fetch tracking URLs are reported after those URLs have been queued.
 */
public interface VPAIDAdControllerListener {
    void onAdViewPresented(View adView);

    void onAdLoaded();

    void onAdStarted();

    void onAdStopped();

    void onAdError(AdLogEvent error);

    void onAdImpression();

    void onAdVideoStart();

    void onAdVideoFirstQuartile();

    void onAdVideoMidpoint();

    void onAdVideoThirdQuartile();

    void onAdVideoComplete();

    void onAdPaused();

    void onAdPlaying();

    void onAdSkipped();

    void onAdSkippableStateChange();

    void onAdDurationChange();

    void onAdClickThruWithURL(String url, boolean openInAdBrowser);

    void onAdUserAcceptInvitation();

    void onAdUserClose();

    void onAdUserMinimize();
}
