package com.obrorix.adsdks;

public interface AdSDKCallback {
	// isFinished: the ad played; false when it failed or there was none
	void onAdFinished(boolean isFinished);
}
