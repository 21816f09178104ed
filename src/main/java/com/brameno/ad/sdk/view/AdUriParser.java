/*
 * Static helpers over android.net.Uri for URL-shaped strings that carry ad commands and
 * parameters. getAdEvent maps a URL's host to an AdEvent constant. getQueryParameter and
 * parseQueryParameters read query values, and getScheme and getHost return an empty string instead
 * of null. buildQueryString goes the other way and turns a map into a query string.
 */
package com.brameno.ad.sdk.view;

import android.net.Uri;

import com.brameno.ad.sdk.util.DeviceUtils;

import java.util.HashMap;
import java.util.Set;

public final class AdUriParser {
  /**
   * Constant names are matched exactly and case-sensitively against a URL host by Enum.valueOf.
   */
  public enum AdEvent {

    onAdLoaded,
    onAdLog,
    onAdPaused,
    onAdPlaying,
    onAdError,
    onAdUserAcceptInvitation,
    onAdUserClose,
    onAdSkippableStateChange,
    onAdExpandedChange,
    onAdSizeChange,
    onAdDurationChange,
    onAdRemainingTimeChange,
    onAdClickThru,
    onAdVideoStart,
    onAdVideoFirstQuartile,
    onAdVideoMidpoint,
    onAdVideoThirdQuartile,
    onAdVideoComplete,
    onAdStarted,
    onAdStopped,
    onAdSkipped,
    onAdImpression,
    onAdExtVibrate,
    clickSkip,
    createTimer,
    onAdExtCountDownTimerVisible,
    onAdExtMapURLRequest,
    onAdExtUnMapURLRequest,
    onDeviceBackButtonPressed,
    onAdExtTapToSMS,
    onAdExtFireTrackingUrl,
    open,
    close,
    useCustomClose,
    expand,
    AdExpanded,
    AdUnExpanded,
    AdClosed,
    resize,
    playVideo,
    setOrientationProperties, available

  }

  /**
   * Returns null for unknown names and for a null name, instead of throwing.
   */
  private static AdEvent parseEvent(String event) {
    AdEvent returnEvent = null;
    try {
      returnEvent = AdEvent.valueOf(event);
    } catch (IllegalArgumentException ex) {

    } catch (NullPointerException ex) {

    }
    return returnEvent;

  }

  public static AdEvent getAdEvent(String url) {
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    String format = uri.getHost();
    return (scheme != null && format != null) ? parseEvent(format) : null;

  }

  /**
   * Returns null when the key is absent; Uri decodes the value.
   */
  public static String getQueryParameter(String url, String key) {
    Uri uri = Uri.parse(url);
    return uri.getQueryParameter(key);
  }

  /**
   * Keys follow HashMap iteration order, so {a=1, b=2} can give "?a=1&b=2" or "?b=2&a=1". Keys and
   * values are not encoded, and an empty map gives an empty string.
   */
  public static String buildQueryString(HashMap<String, String> params) {
    int count = 0;
    StringBuilder sb = new StringBuilder();
    Set<String> keys = params.keySet();
    for (String key : keys) {
      if (count == 0) {
        sb.append("?");
      }
      count++;
      String value = params.get(key);
      sb.append(key).append("=").append(value);

      if (count != params.size()) {
        sb.append("&");
      }
    }

    return sb.toString();
  }

  public static String getScheme(String url) {
    Uri uri = Uri.parse(url);
    return (uri.getScheme() != null) ? uri.getScheme() : "";

  }

  public static String getHost(String url) {
    Uri uri = Uri.parse(url);
    return (uri.getHost() != null) ? uri.getHost() : "";

  }

  /**
   * A blank url gives an empty map. For repeated keys only the first value is kept, because
   * getQueryParameter returns the first.
   */
  public static HashMap<String, String> parseQueryParameters(String url) {
    HashMap<String, String> queryParameters = new HashMap<String, String>();
    if (!DeviceUtils.isBlank(url)) {
      Uri uri = Uri.parse(url);
      Set<String> keys = uri.getQueryParameterNames();
      for (String key : keys) {
        queryParameters.put(key, uri.getQueryParameter(key));
      }
    }

    return queryParameters;

  }
}
