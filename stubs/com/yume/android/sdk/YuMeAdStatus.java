/* Stand-in for YuMe's YuMeAdStatus (an ad service's SDK, not served here). */
package com.yume.android.sdk;

public enum YuMeAdStatus {
	NONE, CACHED_AD_EXPIRED, REQUEST_FAILED
}
