/*
 * Fetches a configuration over HTTP on BackgroundExecutor and passes the body to its ConfigParser.
 * The parser is built with this loader, which is how it loads the app configuration and reaches
 * configListener. A status other than 200 or any IOException is logged and reported to the
 * listener as NETWORK_ERROR, on the background thread.
 */
package com.brameno.ad.sdk.remote;

import com.brameno.ad.sdk.config.ConfigListener;
import com.brameno.ad.sdk.parser.ConfigParser;
import com.brameno.ad.sdk.util.AdErrorCode;
import com.brameno.ad.sdk.util.AdLog;
import com.brameno.ad.sdk.util.BackgroundExecutor;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a configuration in the background and hands it to its ConfigParser, which loads the app
 * configuration that the master configuration names through this loader again.
 */
public final class ConfigLoader {

	public boolean appConfigRequested = false;
	public ConfigListener configListener;
	private final ConfigParser parser = new ConfigParser(this);

	public final void load(final ConfigListener listener, final String url) {
		// Stored on the loader so that the parser, which holds this loader, can report to the same
		// listener.
		configListener = listener;
		BackgroundExecutor.instance.submit(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestProperty("User-Agent", DeviceUtils.userAgent);
					// Any other status, for example 404 or 204, is treated like a connection
					// failure below.
					if (connection.getResponseCode() != 200) {
						throw new IOException("status " + connection.getResponseCode());
					}
					parser.parse(DeviceUtils.readStreamToString(connection.getInputStream()));
				} catch (IOException e) {
					AdLog.exception(e, "Error loading config %s", url);
					listener.onFailure(AdErrorCode.NETWORK_ERROR);
				}
			}
		});
	}
}
