/*
 * Stand-in for Google IMA's AdsManager (an ad service's SDK, not served here): drives the app's
 * VideoAdPlayer with the ad's media file and reports LOADED and ALL_ADS_COMPLETED, or an error
 * when the player fails; after destroy it reports nothing.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private final AdDisplayContainer container;
    private final String mediaUrl;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();

    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        // Play, pause and resume are ignored here, whereas Google IMA reports them to event
        // listeners as STARTED, PAUSED and RESUMED.
        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onError() {
            if (!destroyed)
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners))
                    listener.onAdError(new AdErrorEvent("Playback failed: " + mediaUrl));
        }

        @Override
        public void onEnded() {
            // Google IMA fires COMPLETED before ALL_ADS_COMPLETED; this stub fires only the
            // latter.
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    };

    AdsManager(AdDisplayContainer container, String mediaUrl) {
        this.container = container;
        this.mediaUrl = mediaUrl;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    private boolean destroyed;

    private void fire(AdEvent.AdEventType type) {
        if (destroyed)
            return;
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners))
            listener.onAdEvent(new AdEvent(type));
    }

    public void init() {
        container.player.addCallback(playerCallback);
        container.player.loadAd(mediaUrl);
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        container.player.playAd();
    }

    public void destroy() {
        destroyed = true;
    }
}
