/*
 * Stand-in for Google IMA's AdsLoader (an ad service's SDK, not served here): fetches the VAST tag
 * (the ad server's stand-in serves them) and hands an AdsManager for its media file to the loaded
 * listeners, or an error when the answer has none.
 */
package com.google.ads.interactivemedia.v3.api;

import adserver.StandInAd;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private static final Pattern MEDIA_FILE = Pattern.compile("<MediaFile[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)");
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        StandInAd.fetch(request.adTagUrl, new Consumer<String>() {
            @Override
            public void accept(String vast) {
                Matcher media = MEDIA_FILE.matcher(vast == null ? "" : vast);
                if (!media.find()) {
                    for (AdErrorEvent.AdErrorListener listener : errorListeners)
                        listener.onAdError(new AdErrorEvent("No ad in " + request.adTagUrl));
                    return;
                }
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.container, media.group(1)));
                for (AdsLoadedListener listener : loadedListeners)
                    listener.onAdsManagerLoaded(event);
            }
        });
    }
}
