/* Stand-in for YuMe's YuMeStorageMode (an ad service's SDK, not served here). */
package com.yume.android.sdk;

public enum YuMeStorageMode {
	INTERNAL_STORAGE
}
