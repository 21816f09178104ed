package com.brameno.ad.sdk;

/**
 * The events of a BrameNoAd: loading, and those that the ad view reports while it plays.
 */
public enum RhythmEvent {
	AdLoaded, AdError, AdStarted, AdStopped, AdImpression, AdVideoStart, AdVideoFirstQuartile,
	AdVideoMidpoint, AdVideoThirdQuartile, AdVideoComplete, AdPaused, AdPlaying, AdSkipped,
	AdUserClose, AdClickThru
}
