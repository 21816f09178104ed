/* Stand-in for Google IMA's AdErrorEvent (an ad service's SDK, not served here). */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final Exception error;

    AdErrorEvent(String message) {
        this.error = new Exception(message);
    }

    public Exception getError() {
        return error;
    }
}
