package com.misavo.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavo.ssp.internal.AdLogEvent;
import com.misavo.ssp.internal.adapters.AdapterType;
import com.misavo.ssp.internal.controllers.VPAIDAdController;
import com.misavo.ssp.internal.controllers.VPAIDAdControllerListener;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.logging.LogContext;
import com.misavo.ssp.internal.server.AdPlacementType;

/**
 * InstreamView: a view that plays in-stream ads.
 * The ad will be played when {@link #startAd()} is called
 */
public class InstreamView extends RelativeLayout {

    // State variables
    private enum State { IDLE, LOADING }
    /**
     * Only IDLE accepts loadAd. LOADING lasts from loadAd until the controller reports an error, a
     * skip or a stop. onAdLoaded and onAdStarted leave it unchanged, so loadAd is ignored while an
     * ad plays.
     */
    private State state = State.IDLE;

    private String publisherId;
    private InstreamViewListener listener;
    private View adView;

    private VPAIDAdController controller;

    /**
     * Construct your InstreamView
     * @param context Context
     * @param publisherId Your publisherId
     */
    public InstreamView(Context context, String publisherId) {
        super(context);

        this.publisherId = publisherId;
    }
    /**
     * Construct your InstreamView
     * @param context Context
     * @param publisherId Your publisherId
     * @param attrs View attributes
     */
    public InstreamView(Context context, AttributeSet attrs, String publisherId) {
        super(context, attrs);

        this.publisherId = publisherId;
    }

    /**
     * Construct your InstreamView
     * @param context Context
     * @param publisherId Your publisherId
     * @param attrs View attributes
     * @param defStyle Style definition item
     */
    public InstreamView(Context context, AttributeSet attrs, int defStyle, String publisherId) {
        super(context, attrs, defStyle);

        this.publisherId = publisherId;
    }

    /**
     * Replaces the previous ad view, if any, and stretches the new one to fill this layout.
     */
    private void setAdView(View adView) {
        this.removeView(this.adView);
        this.adView = adView;
        this.addView(this.adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Get the ad duration or 0 if no ad has been loaded.
     *
     * @return Ad duration or 0
     */
    public float getAdDuration() {
        // The timing getters return 0 until the first loadAd creates a controller. After that they
        // report the controller's values, even once the ad has ended, because the controller is
        // never cleared.
        return controller == null ? 0 : controller.getAdDuration();
    }

    /**
     * Get the remaining time for the current ad, or 0
     * @return Remaining time
     */
    public float getAdRemainingTime() {
        return controller == null ? 0 : controller.getAdRemainingTime();
    }

    /**
     * Get the length of time before the ad becomes skippable to the user, or 0 if no ad
     * has been loaded.
     *
     * @return length of time before skippable
     */
    public float getAdSkippableRemainingTime() {
        return controller == null ? 0 : controller.getAdSkippableRemainingTime();
    }

    /**
     * Check if current ad is skippable
     * @return true if it is or false.
     */
    public boolean getAdSkippableState() {
        // Returns false until a controller exists.
        return controller != null && controller.isAdSkippable();
    }

    /**
     * Get the adapter in use
     *
     * @deprecated
     * @return the adapter, or UNKNOWN if no ad has been loaded
     */
    @Deprecated public AdapterType getAdapter() {
        return controller != null
            ? controller.getAdapter() : AdapterType.UNKNOWN;
    }

    /**
     * Request remote instream ad that will use this view for VPAID
     */
    public void loadAd() {
        this.loadAd(new AdParameters());
    }

    /**
     *  Request remote instream ad that will use this view for VPAID
     * @param adParameters {@link AdParameters}
     */
    public void loadAd(AdParameters adParameters) {
        // The non-deprecated overloads pass a null vmapUrl.
        this.loadAd(null, adParameters);
    }

    /**
     * Request remote ad that will use this view for VPAID
     * @deprecated
     * @param vmapUrl url passed to the ad controller, may be null.
     * @param adParameters {@link AdParameters}
     */
    @Deprecated
    public void loadAd(String vmapUrl, AdParameters adParameters) {
        // A second call while LOADING is dropped along with its adParameters.
        if (state != State.IDLE) {
            Debug.v("Ignoring duplicte initAd calls");
            return;
        }

        // The constructors do not initialise LogContext, so it is done here, before the controller
        // is built.
        LogContext.init(getContext());

        // This view is handed to the controller. The ad view comes back through onAdViewPresented
        // and is added by setAdView.
        controller = new VPAIDAdController(publisherId, AdPlacementType.INSTREAM, this, vmapUrl, adParameters);
        // The listener is attached before loadAd so that events raised during the load reach this
        // view.
        controller.setListener(getVPAIDAdControllerListener());
        // LOADING is set first, so that an end reported during loadAd can set IDLE again.
        state = State.LOADING;
        controller.loadAd();
    }

    /**
     * Pause the currently playing ad
     */
    public void pauseAd() {
        // Like the other playback calls, this does nothing before the first loadAd.
        Debug.i(">> pauseAd()");
        if (controller != null) {
            controller.pauseAd();
        }
    }

    /**
     * Resume the paused ad
     */
    public void resumeAd() {
        Debug.i(">> resumeAd()");
        if (controller != null) {
            controller.resumeAd();
        }
    }

    /**
     * Set listener {@link InstreamViewListener}
     * @param listener {@link InstreamViewListener}
     */
    public void setListener(InstreamViewListener listener) {
        this.listener = listener;
    }

    /**
     * Skip the playing ad
     */
    public void skipAd() {
        Debug.i(">> skipAd()");
        if (controller != null) {
            controller.skipAd();
        }
    }

    /**
     * Once {@link #loadAd(AdParameters)} has been called, the ad content can be started
     * Any listeners should listen for {@link InstreamViewListener#onAdStarted()}
     * Call this in onAdLoaded
     */
    public void startAd() {
        Debug.i(">> startAd()");
        if (controller != null) {
            controller.startAd();
        }
    }

    /**
     * Stop the currently playing Ad
     */
    public void stopAd() {
        Debug.i(">> stopAd()");

        if (controller != null) {
            controller.stopAd();
        }
    }

    /**
     * Each controller event is forwarded to whichever listener is set at the time of the event, so
     * setListener may be called after loadAd. Events are dropped while the listener is null.
     */
    private VPAIDAdControllerListener getVPAIDAdControllerListener() {
    return new VPAIDAdControllerListener() {
        @Override public void onAdClickThruWithURL(String url, boolean openInAdBrowser) {
            if (listener != null) {
                listener.onAdClickThrough(url, openInAdBrowser);
            }
        }

        @Override public void onAdDurationChange() {
            if (listener != null) {
                listener.onAdDurationChange();
            }
        }

        // Error, skip and stop return the view to IDLE so that loadAd is accepted again. The
        // listener is called before the reset.
        @Override public void onAdError(AdLogEvent error) {
            if (listener != null) { listener.onAdError(error.getAdErrorEvent()); }
            state = State.IDLE;
        }

        @Override public void onAdImpression() {
            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override public void onAdLoaded() {
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override public void onAdPaused() {
            if (listener != null) {
                listener.onAdPaused();
            }
        }

        @Override public void onAdPlaying() {
            if (listener != null) {
                listener.onAdPlaying();
            }
        }

        @Override public void onAdSkippableStateChange() {
            if (listener != null) {
                listener.onAdSkippableStateChange();
            }
        }

        @Override public void onAdSkipped() {
            if (listener != null) {
                listener.onAdSkipped();
            }
            state = State.IDLE;
        }

        @Override public void onAdStarted() {
            if (listener != null) {
                listener.onAdStarted();
            }
        }

        @Override public void onAdStopped() {
            if (listener != null) {
                listener.onAdStopped();
            }
            state = State.IDLE;
        }

        @Override public void onAdUserAcceptInvitation() {
            if (listener != null) {
                listener.onAdUserAcceptInvitation();
            }
        }

        @Override public void onAdUserClose() {
            if (listener != null) {
                listener.onAdUserClose();
            }
        }

        @Override public void onAdUserMinimize() {
            if (listener != null) {
                listener.onAdUserMinimize();
            }
        }

        @Override public void onAdVideoComplete() {
            if (listener != null) {
                listener.onAdVideoComplete();
            }
        }

        @Override public void onAdVideoFirstQuartile() {
            if (listener != null) {
                listener.onAdVideoFirstQuartile();
            }
        }

        @Override public void onAdVideoMidpoint() {
            if (listener != null) {
                listener.onAdVideoMidpoint();
            }
        }

        @Override public void onAdVideoStart() {
            if (listener != null) {
                listener.onAdVideoStart();
            }
        }

        @Override public void onAdVideoThirdQuartile() {
            if (listener != null) {
                listener.onAdVideoThirdQuartile();
            }
        }

        // This runs whether or not a listener is set, so the ad is displayed even without one.
        @Override public void onAdViewPresented(View adView) {
            setAdView(adView);
        }
    };
  }
}
