package com.misavo.ads;

/**
 * BannerViewListener will notify you of ad events.
 */
public interface BannerViewListener {

  /**
   * Ad was shown.
   *
   * @param bannerView {@link BannerView}
   */
  void onAdImpression(BannerView bannerView);

  /**
   * Ad finished loading. {@link BannerView#loadAd()} to load again.
   *
   * @param bannerView {@link BannerView}
   */
  void onAdLoaded(BannerView bannerView);

  /**
   * An error occurred with the ad.
   *
   * @param bannerView {@link BannerView}
   * @param adErrorEvent {@link AdErrorEvent}
   */
  void onAdError(BannerView bannerView, AdErrorEvent adErrorEvent);

  /**
   * Ad collapsed from fullscreen.
   *
   * @param bannerView {@link BannerView}
   */
  void onAdCollapsed(final BannerView bannerView);

  /**
   * Ad expanded into full screen.
   *
   * @param bannerView {@link BannerView}
   */
  void onAdExpanded(final BannerView bannerView);

  /**
   * Ad was clicked.
   *
   * @param bannerView {@link BannerView}
   * @param clickThroughUrl Url to open.
   * @param openInBrowser browser flag passed along with the url.
   */
  void onAdClickThrough(final BannerView bannerView, String clickThroughUrl,
      final boolean openInBrowser);
}
