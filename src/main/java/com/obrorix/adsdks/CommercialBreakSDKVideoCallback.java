package com.obrorix.adsdks;

public interface CommercialBreakSDKVideoCallback {
	// The break has ended after showing that many ads
	void onCommercialBreakSDKVideoFinished(int adsShown);
}
