package com.obrorix;

import java.util.Map;

public interface CommercialBreakSDKAdEventsCallback {
	// parameters may be null
	void onCommercialBreakSDKAdEvent(String eventName, Map<String, Object> parameters);
}
