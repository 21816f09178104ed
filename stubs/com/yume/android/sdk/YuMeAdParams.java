/* Stand-in for YuMe's YuMeAdParams (an ad service's SDK, not served here). */
package com.yume.android.sdk;

public class YuMeAdParams {
	public String adServerUrl, domainId;
	public int storageSize, adTimeout, videoTimeout;
	public YuMeAdBlockType eAdBlockType;
	public YuMeSdkUsageMode eSdkUsageMode;
	public YuMeStorageMode eStorageMode;
}
