/*
 * Called by the commercial break when its ad-block probe reports a positive result.
 */
package com.obrorix.adsdks;

public interface CommercialBreakSDKAdBlockCallback {
	void onCommercialBreakSDKAdBlockDetected();
}
