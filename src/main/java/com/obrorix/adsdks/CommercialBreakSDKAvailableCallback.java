/*
 * Callback that receives one boolean reporting availability.
 */
package com.obrorix.adsdks;

public interface CommercialBreakSDKAvailableCallback {
	void onCommercialBreakSDKIsAvailable(boolean isAvailable);
}
