/*
 * Loads a placement's HTML creative and shows it in an MraidView. loadAd fetches it off the main
 * thread through an AsyncTask, then builds the view and reports onAdLoaded, or NO_AD when there is
 * no content. show hands a banner to the listener, or puts an interstitial with a close control
 * over the activity's content; either way it reports an impression. The close control and the
 * creative's close both lead to dismiss. destroy sets a flag that drops any result still loading.
 */
package com.misavo.ssp.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misavo.ads.AdParameters;
import com.misavo.ads.PlacementSize;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.dto.AdapterConfiguration;
import com.misavo.ssp.internal.mraid.MraidListener;
import com.misavo.ssp.internal.mraid.MraidView;
import com.misavo.ssp.internal.mraid.commands.MraidEnvironment;
import com.misavo.ssp.internal.server.AdPlacementType;
import com.misavo.ssp.internal.util.FileUtils;

/**
 * Loads a placement's creative from the ad server and shows it in an MraidView: in the banner's
 * layout, or full screen over the activity with a close control for the interstitial.
 */
public class AdController {

    // The ad server; -Dmisavo.adServer=URL points a run elsewhere
    public static String adServerUrl = System.getProperty("misavo.adServer", "http://localhost:8087/misavo/");

    /**
     * show casts it to Activity for an interstitial, so an interstitial needs an activity context.
     */
    private final Context context;
    private final String placementId;
    private final Size adSize;
    private final AdParameters adParameters;
    private final AdPlacementType placementType;
    private AdControllerListener listener;
    private MraidView mraidView;
    private ViewGroup fullScreen;
    /**
     * Once set it stays set, so loadAd results after destroy are ignored for good.
     */
    private boolean destroyed;

    public AdController(Context context, String placementId, Size adSize, AdType adType, int adCount, AdParameters adParameters) {
        this.context = context;
        this.placementId = placementId;
        this.adSize = adSize;
        this.adParameters = adParameters;
        // Only PlacementSize.INTERSTITIAL makes an interstitial; BANNER_320x50 and custom sizes
        // are banners.
        this.placementType = adSize == PlacementSize.INTERSTITIAL ? AdPlacementType.INTERSTITIAL : AdPlacementType.BANNER;
    }

    public void setListener(AdControllerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // For placement "p1", the creative is "p1.html" under the server url.
        final String url = adServerUrl + placementId + ".html";
        new AsyncTask<Void, Void, String>() {
            @Override protected String doInBackground(Void... params) {
                return FileUtils.getWebFileContent(url);
            }

            @Override protected void onPostExecute(String creative) {
                if (destroyed) {
                    return;
                }
                // A null result from the fetch is reported as NO_AD with the url.
                if (creative == null) {
                    if (listener != null) {
                        listener.onAdError(AdLogType.NO_AD.getAdLogEvent(url));
                    }
                    return;
                }
                mraidView = new MraidView(context, placementType, new Events(), "mraid", new AdapterConfiguration());
                if (placementType == AdPlacementType.BANNER) {
                    // dp become pixels: 320x50 at density 2.0 gives 640x100.
                    float density = context.getResources().getDisplayMetrics().density;
                    mraidView.setLayoutParams(new RelativeLayout.LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
                }
                mraidView.loadHtmlContent(creative, url);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }.execute();
    }

    public void refresh() {
        loadAd();
    }

    public void show() {
        // Nothing happens before a load succeeds or while no listener is set.
        if (mraidView == null || listener == null) {
            return;
        }
        if (placementType == AdPlacementType.BANNER) {
            listener.onAdViewLoaded(mraidView, adParameters.getVerticalGravityInAdView());
        } else {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setBackgroundColor(Color.BLACK);
            layout.addView(mraidView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            CloseButton close = new CloseButton(context, 50, 35, false);
            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dismiss();
                }
            });
            layout.addView(close);
            fullScreen = layout;
            ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdStarted();
        }
        // Reported on each call, for banners and interstitials alike.
        listener.onAdImpression();
    }

    // The interstitial is closed
    private void dismiss() {
        // A second close finds fullScreen null and does nothing, so onAdStopped is reported once
        // per showing.
        if (fullScreen != null) {
            ((ViewGroup) fullScreen.getParent()).removeView(fullScreen);
            fullScreen = null;
            if (listener != null) {
                listener.onAdStopped();
            }
        }
    }

    /**
     * Removes the interstitial without reporting onAdStopped.
     */
    public void destroy() {
        destroyed = true;
        if (fullScreen != null) {
            ((ViewGroup) fullScreen.getParent()).removeView(fullScreen);
            fullScreen = null;
        }
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
    }

    public void pause() {
        if (mraidView != null) {
            mraidView.onPause();
        }
    }

    public void resume() {
        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        MraidEnvironment.updateScreen(context);
    }

    // The creative's events, passed on to the ad unit
    private final class Events extends MraidListener {
        @Override public void onReady() {
            Debug.v("creative ready");
        }

        @Override public void onLogEvent(AdLogEvent adLogEvent) {
            Debug.e(adLogEvent.toString());
        }

        /**
         * For an interstitial the creative's close dismisses it; for a banner it reports a
         * collapse.
         */
        @Override public void onClose() {
            if (placementType == AdPlacementType.INTERSTITIAL) {
                dismiss();
            } else if (listener != null) {
                listener.onAdCollapsed();
            }
        }

        @Override public void onExpand() {
            if (listener != null) {
                listener.onAdExpanded();
            }
        }

        @Override public void onError() {
            if (listener != null) {
                listener.onAdError(AdLogType.UNKNOWN.getAdLogEvent("creative error"));
            }
        }

        /**
         * Play requests from the creative are ignored.
         */
        @Override public void onPlay() {
        }

        @Override public void onClick(String url) {
            if (listener != null) {
                // The url opens in the browser unless the parameters say the app handles clicks.
                listener.onAdClickThrough(url, !adParameters.isAppHandlesClick());
            }
        }
    }
}
