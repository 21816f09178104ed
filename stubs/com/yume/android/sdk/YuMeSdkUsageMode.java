/* Stand-in for YuMe's YuMeSdkUsageMode (an ad service's SDK, not served here). */
package com.yume.android.sdk;

public enum YuMeSdkUsageMode {
	PREFETCH_MODE
}
