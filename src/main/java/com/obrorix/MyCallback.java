package com.obrorix;

public interface MyCallback {
	void onStart();

	// On the main thread
	void onFinished(WebServiceResponse result);
}
