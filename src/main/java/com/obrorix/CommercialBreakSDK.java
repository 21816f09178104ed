/*
 * Static entry points for an Android ad SDK. Each call stores its context, callback or setting in
 * static fields of CommercialBreakSDKUtils or CommercialBreakSDKActivity, then hands off to those
 * classes. showVideoAd resets the per-call display options to their defaults, overrides them from
 * a string map, and starts the activity that shows the ad. Because this state is global, a later
 * call replaces the context and callback stored by an earlier one.
 */
package com.obrorix;

import android.content.Context;
import android.content.Intent;

import com.obrorix.adsdks.CommercialBreakSDKAdBlockCallback;
import com.obrorix.adsdks.CommercialBreakSDKAvailableCallback;
import com.obrorix.adsdks.CommercialBreakSDKInitCallback;
import com.obrorix.adsdks.CommercialBreakSDKVideoCallback;

import java.util.Map;

public class CommercialBreakSDK 
{
	public static void init(final Context context, final String strKey, final CommercialBreakSDKInitCallback callback) 
	{
		CommercialBreakSDKUtils.m_context = context;
		CommercialBreakSDKUtils.m_callbackInit = callback;
		CommercialBreakSDKUtils.initSDK(strKey);
	}
	
	public static void showVideoAd(final Context context, final Map<String, String> params, final CommercialBreakSDKVideoCallback callback) 
	{
        // Defaults are restored first so options from a previous call do not carry over. Any key
        // missing from params keeps its default.
        CommercialBreakSDKActivity.m_nMaxAds = CommercialBreakSDKActivity.m_nDefaultMaxAds;
        CommercialBreakSDKActivity.m_bIsCloseButton = CommercialBreakSDKActivity.m_bIsCloseButtonDefault;
        CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen = CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault;

        if (params != null && !params.isEmpty()) 
        {
            // Each key is parsed in its own try block, so a bad value only affects that key. For
            // example, max_ads = "abc" makes Integer.valueOf throw, m_nMaxAds stays at the
            // default, and the other keys still apply.
            try {
                if (params.containsKey("max_ads"))
                {
                    String strMaxAds = String.valueOf(params.get("max_ads"));
                    int nMaxAds = Integer.valueOf(strMaxAds);
                    // Zero or negative counts are ignored and the default is kept.
                    if (nMaxAds > 0) {
                        CommercialBreakSDKActivity.m_nMaxAds = nMaxAds;
                    }
                }
            }
            catch(Exception ex) {
            }

            try {
                if (params.containsKey("placement_name"))
                {
                    String placement_name = String.valueOf(params.get("placement_name"));
                    // Unlike the other options, the placement is not reset at the start of the
                    // call, so a placement_name given here stays in effect for later calls.
                    CommercialBreakSDKUtils.m_placement_id = placement_name;
                }
            }
            catch(Exception ex) {
            }

            try
            {
                if (params.containsKey("close_button"))
                {
                    String strCloseButton = String.valueOf(params.get("close_button"));
                    // Boolean.valueOf returns true only for "true" in any letter case. Any other
                    // text gives false, including "null", which String.valueOf produces when the
                    // key maps to null.
                    boolean close_button = Boolean.valueOf(strCloseButton);
                    CommercialBreakSDKActivity.m_bIsCloseButton = close_button;
                }
            }
            catch(Exception ex) {
            }

            try
            {
                if (params.containsKey("show_countdown_screen"))
                {
                    String strShowCountdownScreen = String.valueOf(params.get("show_countdown_screen"));

                    boolean showCountdownScreen = Boolean.valueOf(strShowCountdownScreen);
                    // The stored flag is the inverse of the parameter: "true" enables the
                    // countdown screen, and any other value disables it.
                    CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen = !showCountdownScreen;
                    CommercialBreakSDKUtils.cbsLog("" + CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen );
                }
            }
            catch(Exception ex) {
            }
        }

		CommercialBreakSDKUtils.m_callbackVideo  = callback;
		CommercialBreakSDKUtils.m_context = context;
		Intent intent = new Intent(context, CommercialBreakSDKActivity.class);      
	    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity. SINGLE_TOP reuses
	    // an instance already at the top of the stack instead of adding another.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent); 
	}

	public static void isCommercialBreakAvailable(final Context context, final CommercialBreakSDKAvailableCallback callback)
	{
		CommercialBreakSDKUtils.m_context = context;
		CommercialBreakSDKUtils.m_callbackAvailable = callback;
		CommercialBreakSDKUtils.isCommercialBreakAvailable();
	}

	public static void isCommercialBreakAdCached(final Context context, final CommercialBreakSDKAdCachedCallback callback)
	{
		CommercialBreakSDKUtils.m_context = context;
		CommercialBreakSDKUtils.m_callbackAdCached = callback;
		CommercialBreakSDKUtils.isCommercialBreakAdCached();
	}
	
	public static void setCommercialBreakSDKAdBlockCallback(final CommercialBreakSDKAdBlockCallback callback)
	{
		CommercialBreakSDKUtils.m_callbackAdBlock = callback;
	}
	
	public static void setCommercialBreakSDKAdEventsCallback(final CommercialBreakSDKAdEventsCallback callback)
	{
		CommercialBreakSDKUtils.m_callbackAdEvents = callback;
	}

	public static void setCommercialBreakSDKRequestTimeout(final int seconds)
	{
		// The flag records that a timeout was set explicitly. The value is in seconds and is
		// stored without a range check.
		CommercialBreakSDKUtils.m_bIsRequestTimeoutSet = true;
		CommercialBreakSDKUtils.m_nRequestTimeout = seconds;
	}

	public static void setDebug(final boolean enable)
	{
		CommercialBreakSDKUtils.m_bIsDebugEnabled = enable;
	}

	public static void setPlacement(final String placement_name)
	{
		try {
			// A null or empty name falls back to "default". The surrounding try block also
			// swallows any exception thrown by updatePlacement.
			CommercialBreakSDKUtils.m_placement_id = placement_name == null || placement_name.isEmpty() ? "default" : placement_name;
			CommercialBreakSDKUtils.updatePlacement();
		} catch (Exception e) {
		}
	}

}
