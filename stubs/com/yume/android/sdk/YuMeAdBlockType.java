/* Stand-in for YuMe's YuMeAdBlockType (an ad service's SDK, not served here). */
package com.yume.android.sdk;

public enum YuMeAdBlockType {
	PREROLL
}
