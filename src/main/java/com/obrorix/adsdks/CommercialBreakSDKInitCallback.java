/*
 * Callback with no arguments, signalling that initialisation has finished.
 */
package com.obrorix.adsdks;

public interface CommercialBreakSDKInitCallback {
	void onCommercialBreakSDKInit();
}
