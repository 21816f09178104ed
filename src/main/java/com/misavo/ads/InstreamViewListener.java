/*
 * Callbacks for an in-stream ad's loading, playback progress and user actions. AdView implements
 * this interface through a dynamic proxy, turning each "on" method into an event named without the
 * prefix, so a method added here becomes an event with no other code.
 */
package com.misavo.ads;

/**
 * InstreamViewListener will notify you of the in-stream ad's events.
 */
public interface InstreamViewListener {

    void onAdLoaded();

    void onAdStarted();

    void onAdStopped();

    void onAdError(AdErrorEvent adErrorEvent);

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

    /**
     * openInBrowser tells whether the ad unit opens the url itself or leaves the click to the app.
     */
    void onAdClickThrough(String clickThroughUrl, boolean openInBrowser);

    void onAdUserAcceptInvitation();

    void onAdUserClose();

    void onAdUserMinimize();
}
