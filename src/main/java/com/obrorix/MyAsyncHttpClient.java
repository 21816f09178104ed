/*
 * Runs each GET on its own new thread and posts the resulting WebServiceResponse to the main
 * looper, even after an I/O failure. The API key and device info are read on the caller's thread
 * before the thread starts, while the timeout settings are read on the background thread.
 */
package com.obrorix;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs in the background with the SDK's key and device info, and hands the answer to the callback
 * on the main thread, 4xx and 5xx bodies included.
 */
public class MyAsyncHttpClient {

	public void get(final String url, final String params, final MyCallback callback) {
		// onStart runs synchronously on the calling thread, before the request begins.
		callback.onStart();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final String apiKey = CommercialBreakSDKUtils.getAPIKey(CommercialBreakSDKUtils.m_context), deviceInfo = CommercialBreakSDKUtils.getDeviceInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final WebServiceResponse response = new WebServiceResponse();
				try {
					// params is appended as given, so it must already be URL-encoded. An empty
					// string leaves the URL unchanged.
					HttpURLConnection connection = (HttpURLConnection) new URL(params.isEmpty() ? url : url + "?" + params).openConnection();
					if (CommercialBreakSDKUtils.m_bIsRequestTimeoutSet) {
						// The timeout setting is in seconds, so 10 becomes 10000 ms for both
						// connecting and reading. Without the flag, the connection's defaults
						// apply.
						connection.setConnectTimeout(CommercialBreakSDKUtils.m_nRequestTimeout * 1000);
						connection.setReadTimeout(CommercialBreakSDKUtils.m_nRequestTimeout * 1000);
					}
					connection.setRequestProperty("Api-Key", apiKey);
					connection.setRequestProperty("Device-Info", deviceInfo);
					response.responseStatusCode = connection.getResponseCode();
					// Bodies of status 400 and above come from the error stream. That stream can
					// be null, in which case the body stays empty.
					InputStream in = response.responseStatusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
					StringBuilder body = new StringBuilder();
					if (in != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						for (String line; (line = reader.readLine()) != null; )
							body.append(line).append('\n');
						reader.close();
					}
					response.responseString = body.toString();
				} catch (IOException e) {
					CommercialBreakSDKUtils.cbsLog("Request failed: " + url + " " + e);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFinished(response);
					}
				});
			}
		}).start();
	}
}
