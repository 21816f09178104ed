package com.misavo.ads;

import android.content.Context;
import android.view.View;

import com.misavo.ssp.internal.AdController;
import com.misavo.ssp.internal.AdControllerListener;
import com.misavo.ssp.internal.AdLogEvent;
import com.misavo.ssp.internal.AdType;
import com.misavo.ssp.internal.logging.LogContext;

/**
 * A full screen ad.
 * It should be loaded first and is shown when {@link #startAd()} is called.
 */
public class Interstitial {
    private static final AdType adType = AdType.ADS;
    private final String placementId;
    private AdController adController;
    private InterstitialListener listener;
    private final Context context;
    /**
     * loaded is true from onAdLoaded until the next startAd or loadAd. displayed is true from
     * startAd until onAdStopped.
     */
    private boolean loaded;
    private boolean displayed;

    /**
     * The {@link #startAd()} method only works after {@link InterstitialListener#onAdLoaded(Interstitial)}
     * has been notified.
     *
     * @param context    the context
     * @param placementId the placementId.
     */
    public Interstitial(final Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        LogContext.init(context);
    }

    /**
     * Destroys this Interstitial. Important in freeing up resources.
     */
    public void destroy() {
        if (adController != null) {
            adController.destroy();
            // The listener is detached after destroy so that no later controller event reaches
            // this object.
            adController.setListener(null);
            adController = null;
        }
    }

    /**
     * Ask for an ad
     */
    public void loadAd() {
        loadAd(new AdParameters());
    }

    /**
     * Ask for an ad
     *
     * @param adParameters {@link AdParameters}
     */
    public void loadAd(AdParameters adParameters) {
        // Cleared before the displayed check, so even a rejected call clears it.
        loaded = false;
        if (displayed){
            throw new IllegalStateException("Interstitial cannot be loaded while being " +
                    "displayed. Make sure your adapter calls adapterListener" +
                    ".onInterstitialDismissed().");
        }
        // Any earlier controller is destroyed before a new one replaces it.
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
        adController = new AdController(context, placementId, PlacementSize.INTERSTITIAL, adType, 1, adParameters);
        adController.setListener(new AdControllerListener() {
            @Override public void onAdImpression() {
                if (listener != null) {listener.onAdImpression(Interstitial.this);}
            }

            // Interstitial hosts no view of its own, so the loaded view is not used.
            @Override public void onAdViewLoaded(View adView, int verticalGravity) { }

            @Override public void onAdError(AdLogEvent error) {
                if (listener != null) {listener.onAdError(Interstitial.this, error.getAdErrorEvent());}
            }

            @Override public void onAdClickThrough(String url, boolean inAppBrowser) {
                if (listener != null) {listener.onAdClickThrough(Interstitial.this, url, inAppBrowser);}
            }

            @Override public void onAdLoaded() {
                loaded = true;
                if (listener != null) {listener.onAdLoaded(Interstitial.this);}
            }

            @Override public void onAdStarted() {
                if (listener != null) {listener.onAdStarted(Interstitial.this);}
            }

            @Override public void onAdStopped() {
                displayed = false;
                // The controller is released once the ad stops, so startAd does nothing until
                // loadAd runs again.
                if (adController != null) {
                    adController.destroy();
                    adController = null;
                }

                if (listener != null) {listener.onAdStopped(Interstitial.this);}
            }
        });
        adController.loadAd();
    }

    /**
     * Get events from this interstitial.
     *
     * @param listener {@link InterstitialListener}
     */
    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Show interstitial now.
     */
    public void startAd() {
        // Reports INTERNAL_ERROR when no load has completed since the last loadAd or startAd,
        // and shows nothing. Without a listener, nothing is reported.
        if (!loaded && listener != null) {
            listener.onAdError(Interstitial.this, AdErrorEvent.INTERNAL_ERROR);
        }
        if (adController == null || !loaded) {
            return;
        }
        adController.show();
        displayed = true;
        // Cleared so that a second startAd without a new load reports an error.
        loaded = false;
    }
}
