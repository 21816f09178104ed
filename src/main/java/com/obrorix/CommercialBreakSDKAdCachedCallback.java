/*
 * Callback that receives one boolean telling whether an ad is cached.
 */
package com.obrorix;

public interface CommercialBreakSDKAdCachedCallback {
	void onCommercialBreakSDKIsAdCached(boolean isCached);
}
