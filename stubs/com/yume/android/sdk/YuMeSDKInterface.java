/* Stand-in for YuMe's YuMeSDKInterface (an ad service's SDK, not served here). */
package com.yume.android.sdk;

import android.widget.FrameLayout;

public interface YuMeSDKInterface {
	void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException;

	boolean YuMeSDK_IsAdAvailable() throws YuMeException;

	void YuMeSDK_ShowAd(FrameLayout layout) throws YuMeException;

	void YuMeSDK_BackKeyPressed() throws YuMeException;

	void YuMeSDK_StopAd() throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	String YuMeSDK_GetVersion() throws YuMeException;
}
