package com.brameno.ad.sdk.remote;

import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.AdErrorCode;
import com.brameno.ad.sdk.util.AdLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Loads an ad from url and passes a 200 response to the loader's parser; any other status or an
 * IOException is reported as AD_SERVER_ERROR.
 */
public final class AdRequestLoader$3 implements Runnable
{
	final AdRequestLoader	loader;
	final String					url;
	final AdCallback				callback;

	public AdRequestLoader$3(final AdRequestLoader adrequestloader, String s, AdCallback addata)
	{
		loader = adrequestloader;
		url = s;
		callback = addata;
	}

	@Override
	public final void run()
	{
		HttpURLConnection urlConnection = null;
		try
		{
			new StringBuilder("buildRequestUrl================ ").append(url);
			urlConnection = (HttpURLConnection) loader.openConnection(url, callback);
			if (urlConnection == null)
			{
				// the error has already been reported to the callback
				return;
			}
			urlConnection.connect();
			// setReadTimeout takes milliseconds and rejects negative values; the cast drops any
			// fraction of skipOffset.
			urlConnection.setReadTimeout((int) AppSettings.adRequestTimeout); 
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == 200)
			{
				BufferedInputStream bufferedinputstream = new BufferedInputStream(urlConnection.getInputStream());

				loader.parseResponse(bufferedinputstream);
			}
			else
			{
				AdLog.e("AdServer error: unexpected server status of %d", responseCode);
				callback.onAdError(AdErrorCode.AD_SERVER_ERROR);
			}
		}
		catch (IOException e)
		{
			AdLog.exception(e, "AdServer error");
			callback.onAdError(AdErrorCode.AD_SERVER_ERROR);
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}

	}
}
