package com.brameno.ad.sdk;

import java.util.HashMap;

public interface RhythmEventListener {

	// Called on the main thread; map is never null ("errorCode" for AdError)
	void onEvent(RhythmEvent event, HashMap<String, String> map);
}
