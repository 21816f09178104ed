package com.misavo.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavo.ssp.internal.AdController;
import com.misavo.ssp.internal.AdControllerListener;
import com.misavo.ssp.internal.AdLogEvent;
import com.misavo.ssp.internal.AdType;
import com.misavo.ssp.internal.Size;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.logging.LogContext;

/**
 * BannerView: a banner View.
 * A view that will show the ad and track events in the ad.
 */
public class BannerView extends RelativeLayout {

  private static final AdType adType = AdType.ADS;
  private final String placementId;
  private final Size adSize;
  private AdController adController;
  private BannerViewListener listener;
  /**
   * Set by the first loadAd and never cleared, not even by destroy, so every later loadAd
   * refreshes instead of loading.
   */
  private volatile boolean started;
  private Context context;
  private View adView;

  public BannerView(Context context, String placementId, AdCustomSize adSize) {
    this(context, placementId, (Size) adSize);
  }

  public BannerView(Context context, String placementId, PlacementSize adSize) {
    this(context, placementId, (Size) adSize);
  }

  /**
   * This constructor is private, so only AdCustomSize and PlacementSize reach it. LogContext.init
   * runs before validation, so it takes effect even when the constructor throws.
   */
  private BannerView(Context context, String placementId, Size adSize) {
    super(context);
    // Init the Android context
    LogContext.init(context);

    // PlacementSize.INTERSTITIAL is the size Interstitial uses for its full-screen ad, and it is
    // not accepted for a banner.
    if (adSize == null || adSize == PlacementSize.INTERSTITIAL) {
      throw new IllegalArgumentException("adSize");
    }

    this.context = context;
    this.adSize = adSize;
    this.placementId = placementId;
  }


  /**
   * Destroys this BannerView. Destroying the BannerView is important to free up system resources.
   */
  public void destroy() {
    if (this.adController != null) {
      this.adController.destroy();
      adController = null;
    }
    this.removeAllViews();
    adView = null;
  }

  /**
   * Retrieves and loads an ad in this BannerView.
   * If an ad has been loaded before, the ad is refreshed instead.
   */
  public void loadAd() {
    loadAd(new AdParameters());
  }

  /**
   * Retrieves and loads an ad in this BannerView.
   * If an ad has been loaded before, the ad is refreshed instead.
   *
   * @param adParameters {@link AdParameters}
   */
  public void loadAd(AdParameters adParameters) {
    // A new controller is built on every call, using the parameters of that call. The earlier
    // one is destroyed first.
    if (adController != null) {
      adController.destroy();
    }
    adController =
        new AdController(context, placementId, adSize, adType, 1, adParameters);
    adController.setListener(new AdControllerListener() {
      @Override public void onAdImpression() {
        if (listener != null) {listener.onAdImpression(BannerView.this);}
      }

      @Override public void onAdViewLoaded(View view, int verticalGravity) {
        // A null view is reported as INTERNAL_ERROR, and any ad views already shown stay in place.
        if (view == null) {
          Debug.v("banner adapter view is null");
          if (listener != null) {listener.onAdError(BannerView.this, AdErrorEvent.INTERNAL_ERROR);}
          return;
        }

        adView = view;
        // The layout is cleared first so it never holds more than one ad view.
        removeAllViews();
        // center the adView horizontally in the layout
        setGravity(verticalGravity | Gravity.CENTER_HORIZONTAL);
        addView(adView);
        if (listener != null) {listener.onAdLoaded(BannerView.this);}
      }

      @Override public void onAdError(AdLogEvent error) {
        if (listener != null) {listener.onAdError(BannerView.this, error.getAdErrorEvent());}
      }

      @Override public void onAdClickThrough(String url, boolean inAppBrowser) {
        if (listener != null) {
          listener.onAdClickThrough(BannerView.this, url, inAppBrowser);
        }
      }

      // A banner is shown as soon as it loads, whereas Interstitial waits for startAd.
      @Override public void onAdLoaded() {
        if (adController != null) {
          adController.show();
        }
      }

      @Override public void onAdExpanded() {
        if (listener != null) {listener.onAdExpanded(BannerView.this);}

      }

      @Override public void onAdCollapsed() {
        if (listener != null) {listener.onAdCollapsed(BannerView.this);}

      }
    });
    // The first call starts loading, later calls refresh the ad
    if (!started) {
      adController.loadAd();
      started = true;
    } else if (adController != null) {
      adController.refresh();
    }
  }

  @Override protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (adController != null) {
      adController.onConfigurationChanged(newConfig);
    }
  }

  @Override protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    if (adController != null) {
      // INVISIBLE neither pauses nor resumes the controller; only VISIBLE and GONE act.
      if (visibility == VISIBLE) {
        adController.resume();
      } else if (visibility == GONE) {
        adController.pause();
      }
    }
  }

  /**
   * Register a BannerViewListener to get Ad Events.
   *
   * @param listener BannerViewListener
   */
  public void setListener(BannerViewListener listener) {
    this.listener = listener;
  }
}
