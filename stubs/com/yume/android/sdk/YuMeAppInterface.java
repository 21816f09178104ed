/* Stand-in for YuMe's YuMeAppInterface (an ad service's SDK, not served here). */
package com.yume.android.sdk;

import android.content.Context;

public interface YuMeAppInterface {
	void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus);

	Context YuMeApp_GetApplicationContext();

	Context YuMeApp_GetActivityContext();

	YuMeAdViewInfo YuMeApp_GetAdViewInfo();

	String YuMeApp_GetUpdatedQSParams();
}
