/* Stand-in for YuMe's YuMeAdViewInfo (an ad service's SDK, not served here). */
package com.yume.android.sdk;

public class YuMeAdViewInfo {
	public int width, height, left, top, statusBarAndTitleBarHeight;
}
