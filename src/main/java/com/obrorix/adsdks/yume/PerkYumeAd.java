/*
 * Shows one prefetched YuMe preroll ad inside a full-size frame added to a parent view, and
 * reports the result through a callback. startAd sets streaming mode, stores the parent and
 * callback, and asks the shared YuMeInterface to initialize. That interface answers through doInit
 * with the init result, and through doFinish when the ad completes. On success, loadYuMe builds
 * the frame, attaches it and displays the ad on the UI thread 50 ms later. All of this state is
 * static, so one ad flow runs at a time.
 */
package com.obrorix.adsdks.yume;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;

import java.util.Timer;
import java.util.TimerTask;

public class PerkYumeAd {

	static FrameLayout fLayout = null;

	static RelativeLayout m_parentView;
	/**
	 * Copied by YuMeInterface into the ad view info it hands the SDK; it starts at 0.
	 */
	public static int STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;
	/**
	 * Shared instance from YuMeInterface.getYuMeInterface, set by startAd.
	 */
	static YuMeInterface yumeInterface;
	/**
	 * Null when no display is pending; startDelayTimer schedules only while it is null.
	 */
	private static Timer delayTimer;
	DisplayMetrics displayMetrics = new DisplayMetrics();

	static AdSDKCallback m_callback;
	/**
	 * Set true by startAd; YuMeInterface forwards init and completion events here only when it is
	 * true.
	 */
	public static boolean m_bIsFromStreamingMode;

	/**
	 * Availability is checked again at display time because the cached ad may be gone by then. If
	 * that check throws, the display attempt still runs.
	 */
	private static Runnable displayAdOnUIThread = new Runnable() {
		public void run() {
			try {
				if(!yumeInterface.sdkIsAdAvailable()){
					finishAd(false);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(!yumeInterface.displayAd(fLayout)){
					finishAd(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static void startAd(RelativeLayout parentView, String strKey, String strAdTagUrl, AdSDKCallback callback){
		CommercialBreakSDKUtils.cbsLog("YuMe startAd");
		
		m_bIsFromStreamingMode = true;
		
		m_parentView = parentView;
		m_callback = callback;
		
		yumeInterface = YuMeInterface.getYuMeInterface();
		
		// The result arrives through doInit, either from the SDK event or directly when init
		// already succeeded earlier.
		yumeInterface.initYuMeSDK(strKey, strAdTagUrl);
	}

	private static void finishAd(boolean bValue) {
		CommercialBreakSDKUtils.cbsLog("YuMe finishAd");
		// The frame is detached before the callback runs, so the parent no longer holds the ad
		// view afterwards.
		removeViewsFromLayout();

		m_callback.onAdFinished(bValue);
	}

	private static void loadYuMe() {
		CommercialBreakSDKUtils.cbsLog("YuMe load");
		if(yumeInterface.sdkIsAdAvailable()) {
			fLayout = new FrameLayout(CommercialBreakSDKActivity.m_activity);

			if (fLayout != null)
			{
				// RelativeLayout params match the RelativeLayout parent; FILL_PARENT on both axes
				// makes the frame cover it.
				ViewGroup.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT
						);                                      

				if (fLayoutParams != null)
				{
					fLayout.setLayoutParams(fLayoutParams);
				}
			}

			// Removes the frame before adding it, so the same frame is never added twice.
			createDisplayView();
			startDelayTimer();
		} else {
			finishAd(false);
		}
	}

	/**
	 * Called by YuMeInterface on AD_COMPLETED.
	 */
	public static void doFinish(boolean bValue){
		CommercialBreakSDKUtils.cbsLog("YuMe doFinish");
		finishAd(bValue);
	}

	public static void doInit(boolean bValue){
		CommercialBreakSDKUtils.cbsLog("YuMe doInit");
		if(bValue){
			CommercialBreakSDKUtils.cbsLog("YuMe doInit success");
			loadYuMe();
		} else {
			CommercialBreakSDKUtils.cbsLog("YuMe doInit fail");
			finishAd(false);
		}
	}

	public Context getAppContext() {
		return CommercialBreakSDKActivity.m_activity;
	}

	public Context getActivityContext() {
		return CommercialBreakSDKActivity.m_activity;
	}

	private static void createDisplayView() {
		removeViewsFromLayout( );
		addViewsToLayout( );
	}

	private static void addViewsToLayout() {
		try {
			// With no parent view, nothing is attached; errors from addView are ignored.
			if(m_parentView !=null){
				m_parentView.addView(fLayout);
			}
		}catch(Exception e){
		}
	}

	private static void removeViewsFromLayout() {
		try {
			if(m_parentView !=null){
				m_parentView.removeView(fLayout);
			}
		}catch(Exception e){
		}
	}

	public int getStatusBarAndTitleBarHeight() {
		return STATUS_BAR_AND_TITLE_BAR_HEIGHT;
	}

	/**
	 * A call while a display is already scheduled does nothing.
	 */
	private static void startDelayTimer() {
		if(delayTimer == null) {
			int timeVal = 50;
			delayTimer = new Timer();
			delayTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					onDelayTimerExpired();
				}}, timeVal);
		}
	}


	static void stopDelayTimer() {
		if(delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	/**
	 * Runs on the Timer thread. It clears the timer so a later load can schedule again, then posts
	 * the display runnable to the UI thread.
	 */
	static void onDelayTimerExpired()
	{
		stopDelayTimer();
		CommercialBreakSDKActivity.m_activity.runOnUiThread(displayAdOnUIThread);
	}

}
