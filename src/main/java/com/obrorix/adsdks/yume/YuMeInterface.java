/*
 * Adapter between the YuMe SDK and PerkYumeAd. A single lazily created instance wraps the SDK
 * object, supplies the contexts and screen size the SDK asks for, and turns SDK events into
 * PerkYumeAd calls. initYuMeSDK starts a prefetching preroll setup, and the SDK reports
 * INIT_SUCCESS or INIT_FAILED to YuMeApp_EventListener. The listener stores the result in a static
 * flag and forwards it to PerkYumeAd.doInit when streaming mode is set; it forwards AD_COMPLETED
 * to doFinish. Once the flag is true, later init requests answer at once without calling the SDK.
 */
package com.obrorix.adsdks.yume;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obrorix.CommercialBreakSDKUtils;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeSdkUsageMode;
import com.yume.android.sdk.YuMeStorageMode;

public class YuMeInterface implements YuMeAppInterface {
	private static YuMeInterface yumeInterface;
	/**
	 * Static, so it keeps its value across cleanUp; only the event listener sets it.
	 */
	private static boolean m_bIsYumeInitSuccess = false;

	// YuMe interface.
	private YuMeSDKInterface yumeSDK = null;

	// Used to get display related information.
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * The SDK object is created only on Jelly Bean or newer. Otherwise yumeSDK stays null, calls
	 * on it throw, and the wrappers catch that; init then reports INIT_FAILED.
	 */
	private YuMeInterface() {
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
			if (null == yumeSDK) {
				yumeSDK = new YuMeSDKInterfaceImpl();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized YuMeInterface getYuMeInterface() {
		if (null == yumeInterface) {
			yumeInterface = new YuMeInterface();
		}
		return yumeInterface;
	}

	public Object clone() throws CloneNotSupportedException {
		// Safeguard against cloning.
		throw new CloneNotSupportedException();
	}

	/**
	 * Drops only the static reference; the next getYuMeInterface builds a fresh instance with a
	 * new SDK object.
	 */
	public void cleanUp() {
		if (null != yumeInterface) {
			yumeInterface = null;
		}
	}
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType,
			YuMeAdEvent adEvent, YuMeAdStatus adStatus) {
		switch (adEvent) {
		case INIT_SUCCESS:
			showInfo("INIT_SUCCESS.");
			m_bIsYumeInitSuccess = true;
			if(PerkYumeAd.m_bIsFromStreamingMode){
				PerkYumeAd.doInit(m_bIsYumeInitSuccess);
			}
			showInfo("PerkYumeAd.doInit");
			break;

		case INIT_FAILED:
			showError("INIT_FAILED.");
			m_bIsYumeInitSuccess = false;
			if(PerkYumeAd.m_bIsFromStreamingMode){
				PerkYumeAd.doInit(m_bIsYumeInitSuccess);
			}
			showInfo("PerkYumeAd.doInit");
			break;

		case AD_READY_TO_PLAY:
			showInfo("AD_READY_TO_PLAY.");
			break;

		// AD_NOT_READY, including an expired cached ad, is only logged; PerkYumeAd is not told
		// here.
		case AD_NOT_READY:
			
			if(adStatus == YuMeAdStatus.CACHED_AD_EXPIRED) {
				showInfo("CACHED_AD_EXPIRED.");
			} else {
				showInfo("AD_NOT_READY.");
			}
			
			showInfo("PerkYumeAd.doFinish 1");
			break;

		case AD_PLAYING:
			showInfo("AD_PLAYING.");
			break;

		// Completion always reports success true to PerkYumeAd.
		case AD_COMPLETED:
			showInfo("AD_COMPLETED.");
			showInfo("PerkYumeAd.doFinish 2");
			if(PerkYumeAd.m_bIsFromStreamingMode){
				PerkYumeAd.doFinish(true);
			}
			break;

		case AD_STOPPED:
			showInfo("AD_STOPPED.");
			break;

		default:
			break;
		}
	}

	@Override
	public Context YuMeApp_GetApplicationContext() {
		return getApplicationContext();
	}

	@Override
	public Context YuMeApp_GetActivityContext() {
		return getActivityContext();
	}

	@Override
	public YuMeAdViewInfo YuMeApp_GetAdViewInfo() {
		// Returns null when no context is set; otherwise it reports full-screen pixel size with
		// origin 0,0.
		Context mContext = getApplicationContext();

		YuMeAdViewInfo adViewInfo = null;

		if (mContext != null) {
			WindowManager wm = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE));
			Display display = wm.getDefaultDisplay();
			display.getMetrics(displayMetrics);
			adViewInfo = new YuMeAdViewInfo();
			adViewInfo.width = displayMetrics.widthPixels;
			adViewInfo.height = displayMetrics.heightPixels;
			adViewInfo.left = 0;
			adViewInfo.top = 0;
			adViewInfo.statusBarAndTitleBarHeight = PerkYumeAd.STATUS_BAR_AND_TITLE_BAR_HEIGHT;
		}

		return adViewInfo;
	}

	@Override
	public String YuMeApp_GetUpdatedQSParams() {
		// Null means no extra query string parameters are sent.
		String updatedQSParams = null;

		// Return updated query string params if necessary.
		return updatedQSParams;

	}

	/**
	 * Both context getters return the same CommercialBreakSDKUtils.m_context.
	 */
	public Context getActivityContext() {
		return CommercialBreakSDKUtils.m_context;
	}

	public Context getApplicationContext() {

		return CommercialBreakSDKUtils.m_context;
	}

	public String getVersion() {
		String version = null;

		try {
			version = yumeSDK.YuMeSDK_GetVersion();
		} catch (YuMeException e) {
		} catch (Exception e) {
		}

		return version;
	}

	public void initYuMeSDK(String strIdentifier, String strUrl) {
		// Re-initialization is skipped once init has succeeded, and the success is reported again
		// at once.
		if (m_bIsYumeInitSuccess) {
			if(PerkYumeAd.m_bIsFromStreamingMode){
				PerkYumeAd.doInit(m_bIsYumeInitSuccess);
			}
			showInfo("PerkYumeAd.doInit");
			return;
		}
		try {
			YuMeAdParams yumeAdParams = new YuMeAdParams();
			
			yumeAdParams.adServerUrl = strUrl;			
			yumeAdParams.domainId = strIdentifier;
			yumeAdParams.storageSize = 10; // Specified in megabytes (MB).
			yumeAdParams.adTimeout = 8; // Specified in seconds.
			yumeAdParams.videoTimeout = 8;// Specified in seconds.
			// Preroll in prefetch mode caches the ad before it is shown, which is what
			// sdkIsAdAvailable checks later.
			yumeAdParams.eAdBlockType = YuMeAdBlockType.PREROLL;
			yumeAdParams.eSdkUsageMode = YuMeSdkUsageMode.PREFETCH_MODE;
			yumeAdParams.eStorageMode = YuMeStorageMode.INTERNAL_STORAGE;

			// Passing this makes the SDK call back into this instance for events, contexts and
			// view info.
			yumeSDK.YuMeSDK_Init(yumeAdParams, this);

		} catch (YuMeException e) {
			// Any init exception goes through the listener as INIT_FAILED with null status, so
			// PerkYumeAd still receives doInit(false).
			YuMeApp_EventListener(YuMeAdBlockType.PREROLL, YuMeAdEvent.INIT_FAILED, null);
		} catch (Exception e) {
			YuMeApp_EventListener(YuMeAdBlockType.PREROLL, YuMeAdEvent.INIT_FAILED, null);
		}
	}

	public void deInitYuMeSDK() {
		
		try {			
			yumeSDK.YuMeSDK_DeInit();
		} catch (YuMeException e) {
		} catch (Exception e) {
		}
		
		
		// After this, wrapper calls hit a null yumeSDK; they catch that and return their defaults.
		yumeSDK = null;
		
	}

	/**
	 * Also returns false when the SDK call throws.
	 */
	public boolean sdkIsAdAvailable() {
		boolean bRetVal = false;

		try {
			bRetVal = yumeSDK.YuMeSDK_IsAdAvailable();
			if (false == bRetVal) {
				showError("YuMeSDK_IsAdAvailable(): No Prefetched Ad Present.");
			}
		} catch (YuMeException e) {
			showError(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRetVal;
	}

	/**
	 * True means only that ShowAd returned without throwing, not that playback finished.
	 */
	public boolean displayAd(FrameLayout fLayout) {
		boolean retVal = false;

		try {
			yumeSDK.YuMeSDK_ShowAd(fLayout);
			retVal = true;
		} catch (YuMeException e) {
			showError(e.getMessage());
		} catch (Exception e) {
			// Catching Exceptions.
		}

		return retVal;
	}

	public void backKeyPressed() {
		try {
			yumeSDK.YuMeSDK_BackKeyPressed();
		} catch (YuMeException e) {
		} catch (Exception e) {
		}
	}

	public void stopAd() {
		try {
			yumeSDK.YuMeSDK_StopAd();
		} catch (YuMeException e) {
		} catch (Exception e) {
		}	
	}
	
	/**
	 * showInfo and showError have empty bodies, so their messages are discarded.
	 */
	public void showInfo(String infoMsg) {
	}

	public void showError(String errMsg) {
	}
}
