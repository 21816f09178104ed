/*
 * Fetches ad responses and sends tracking requests on BackgroundExecutor threads, passing response
 * bodies to one AdResponseParser and failures to the given AdCallback. requestAd and fetch both
 * open connections through openConnection, which sets headers from mediationConfig.attributes, or
 * the User-Agent default when those are empty. trackUrls picks a header group for each url by host
 * pattern and hands the url to trackEvent, which resolves macros and sends it. loadAdvertisingId
 * and putTrackOptOut write into requestParams, so it must be assigned before either runs.
 */
package com.brameno.ad.sdk.remote;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import com.brameno.ad.sdk.config.ConfigEntry;
import com.brameno.ad.sdk.config.ConfigGroup;
import com.brameno.ad.sdk.parser.AdResponseParser;
import com.brameno.ad.sdk.parser.ConfigResolver;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.AdErrorCode;
import com.brameno.ad.sdk.util.AdLog;
import com.brameno.ad.sdk.util.BackgroundExecutor;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

/**
 * Sends ad requests and tracking requests over HttpURLConnection; its runnables read and fill
 * its fields.
 */
public final class AdRequestLoader
{
	/**
	 * Used only by reportError, which fails if it was never set; the other methods report to the
	 * callback passed to them.
	 */
	public AdCallback				listener;

	public Context					context;
	public HashMap<String, String>	requestParams;

	String							googleAdId			= "";
	/**
	 * Boxed; putTrackOptOut writes it as "true" or "false", and it keeps its previous value when
	 * no id info is available.
	 */
	public Boolean					trackOptOut			= false;
	private final String contentEncoding = "gzip";
	/**
	 * Source of request headers in applyHeaders; while it is null, openConnection sets no headers
	 * at all.
	 */
	public ConfigEntry				mediationConfig		= null;
	/**
	 * When false, applyHeaders empties mediationConfig.attributes first, so only the defaults are
	 * sent. fetch sets it to false and nothing in this class sets it back, so later requestAd
	 * calls on the same loader also send only the defaults.
	 */
	public boolean					keepHeaders			= true;

	private AdResponseParser		responseParser;
	public LocationTracker		locationTracker;

	public AdRequestLoader()
	{
	}

	public AdRequestLoader(Context parent)
	{
		context = parent;
	}

	/**
	 * Requests the ad at url in the background; the answer goes to the parser, errors to callback.
	 */
	public final void requestAd(String url, AdCallback callback)
	{
		BackgroundExecutor.instance.submit(new AdRequestTask(this, url, callback));
	}

	/**
	 * Sends the VAST tracking urls in the background, with the headers of the group whose host
	 * matches.
	 */
	public final void trackUrls(Iterable<String> urls, HashMap<String, ConfigGroup> groups, AdCallback callback)
	{
		BackgroundExecutor.instance.submit(new TrackUrlsTask(this, urls, groups, callback));
	}

	/**
	 * Puts the advertising id into requestParams in the background.
	 */
	public final Future<?> loadAdvertisingId()
	{
		return BackgroundExecutor.instance.submit(new AdvertisingIdTask(this));
	}

	public final void reportError(AdErrorCode error)
	{
		listener.onAdError(error);

	}

	/**
	 * Resolves macros in the url (flag true) and in each header value (flag false) through
	 * ConfigResolver, then sends the request on a background thread. A null url is dropped without
	 * any callback, and failures are only logged.
	 */
	public final void trackEvent(final String url,final HashMap<String, String> headers, final AdCallback callback, final HashMap<String, String> macros)
	{
		if (url == null)
		{
			return;
		}

		BackgroundExecutor.instance.submit(new Runnable() {
			@Override
			public void run()
			{
				ConfigResolver configResolver = new ConfigResolver();
				String resolvedUrl = configResolver.resolveWith(url, true, macros);
				HttpURLConnection urlConnection = null;
				try
				{
					urlConnection = (HttpURLConnection) new URL(resolvedUrl).openConnection();
					// Null or empty headers are replaced by the User-Agent default, so every
					// tracking request carries at least one header.
					HashMap<String, String> requestHeaders = headers == null ? null : new HashMap<String, String>(headers);
					if(headers==null || headers.isEmpty()){
						requestHeaders=defaultHeaders();
					}

					// Resolved values are written into this request's copy, so the caller's map
					// keeps its macros for the next request.
					for(String key:requestHeaders.keySet()){
						String property = requestHeaders.get(key);
						property=configResolver.resolveWith(property,false,macros);
						requestHeaders.put(key, property);
						urlConnection.setRequestProperty(key, property);
					}

					// getResponseCode below waits for the reply; the body is never read.
					urlConnection.connect();
					urlConnection.getResponseCode();
				}
				catch (IOException e)
				{
					AdLog.exception(e, "Error executeTrackingUrl %s", resolvedUrl);
				}
				finally
				{
					if (urlConnection != null)
					{
						urlConnection.disconnect();
					}
				}
			}
		});
	}

  /**
   * Creates the parser on first use and reuses it for every later response on this loader.
   */
  final void parseResponse(InputStream inputStream) throws IOException {
    if(responseParser==null)
      responseParser =  new AdResponseParser(this);
    responseParser.parse(inputStream);
  }

  /**
   * Opens the connection and sets headers without connecting, because URLConnection refuses
   * setRequestProperty once connected. On IOException it reports AD_SERVER_ERROR itself and
   * returns null, so callers return without reporting again.
   */
  protected final URLConnection openConnection(String buildRequestUrl,AdCallback callback)
	{
		URLConnection urlConnection = null;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(buildRequestUrl).openConnection();
			urlConnection=connection;
			applyHeaders(connection);
		}
		catch (IOException e)
		{
			AdLog.exception(e, "Error loading %s", buildRequestUrl);
			AdLog.exception(e, "AdServer error");
			callback.onAdError(AdErrorCode.AD_SERVER_ERROR);
		}

		return urlConnection;
	}

	private void applyHeaders(URLConnection connection) throws IOException{
		if(mediationConfig !=null){
			HashMap<String, String> reqHeaders = mediationConfig.attributes;
			if(!keepHeaders){
				// Clears the map held by mediationConfig itself, so those headers are gone for
				// every later use of that config.
				reqHeaders.clear();
			}
			if(reqHeaders!=null && !reqHeaders.isEmpty())
			{
				for(String key:reqHeaders.keySet())
				{
					connection.setRequestProperty(key, reqHeaders.get(key));
				}
			}
			else
			{
				HashMap<String, String> defaultHeaders = AdRequestLoader.defaultHeaders();
				for(String key:defaultHeaders.keySet())
				{
					connection.setRequestProperty(key,defaultHeaders.get(key));
				}
			}
		}
	}

	public final void putTrackOptOut()
	{
		requestParams.put("trackOptOut", String.valueOf(trackOptOut));
	}

	static HashMap<String, String> defaultHeaders(){
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", DeviceUtils.userAgent);
		return headers;
	}

	/**
	 * Runs on the calling thread and never checks the status code; HttpURLConnection's
	 * getInputStream throws an IOException for 4xx and 5xx statuses, which is then reported as
	 * AD_SERVER_ERROR. keepHeaders is cleared even when the url is null.
	 */
	public final void fetch(String buildRequestUrl,AdCallback callback)
	{
		keepHeaders=false;
		if (buildRequestUrl == null)
		{
			return;
		}

		HttpURLConnection urlConnection = null;
		try
		{
			urlConnection = (HttpURLConnection) openConnection(buildRequestUrl,callback);
			if (urlConnection == null)
			{
				// the error has already been reported to the callback
				return;
			}
			urlConnection.connect();

			BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
			parseResponse(bufferedInputStream);
		}
		catch (IOException e)
		{
			AdLog.exception(e, "Error loading %s", buildRequestUrl);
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

	/**
	 * Only dispatches: each url goes to trackEvent, which queues its own background task.
	 */
	static final class TrackUrlsTask implements Runnable
	{
		final AdRequestLoader											loader;
		final Iterable<String>											urls;
		final HashMap<String, ConfigGroup>	groups;
		final AdCallback											callback;

		TrackUrlsTask(AdRequestLoader loader, Iterable<String> urls, HashMap<String, ConfigGroup> groups,
			AdCallback callback)
		{
			this.loader = loader;
			this.urls = urls;
			this.groups = groups;
			this.callback = callback;
		}

		@Override
		public final void run()
		{
			for (String url : urls)
			{
				Uri uri = Uri.parse(url);
				String host;
				if( uri.getHost() != null )
					host = uri.getHost();
				else
					host = "";
				HashMap<String, String> headers = new HashMap<String, String>();
				for(String key:groups.keySet())
				{
					// Each group key is a regular expression that must match the whole host. A key
					// ".*" matches any host, even the empty one used when the url has none, while
					// "t" matches only the host "t". The first match in HashMap order wins, and
					// that order is undefined.
					boolean isMatching = Pattern.matches(key, host);
					if(isMatching)
					{
						headers = groups.get(key).properties;
						break;
					}
				}
				// With no match the map stays empty, so trackEvent falls back to the User-Agent
				// default.
				loader.trackEvent(url, headers, callback, null);
			}

		}
	}

	static final class AdRequestTask implements Runnable
	{
		final AdRequestLoader	loader;
		final String					url;
		final AdCallback				callback;

		AdRequestTask(AdRequestLoader loader, String url, AdCallback callback)
		{
			this.loader = loader;
			this.url = url;
			this.callback = callback;
		}

		@Override
		public final void run()
		{
			HttpURLConnection urlConnection = null;
			try
			{
				urlConnection = (HttpURLConnection) loader.openConnection(url, callback);
				if (urlConnection == null)
				{
					// the error has already been reported to the callback
					return;
				}
				urlConnection.connect();
				// setReadTimeout takes milliseconds and rejects negative values; the cast drops any
				// fraction of adRequestTimeout.
				urlConnection.setReadTimeout((int) AppSettings.adRequestTimeout); 
				// Only 200 counts as success; any other status, for example 204, is reported as
				// AD_SERVER_ERROR without reading the body.
				int responseCode = urlConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());

					loader.parseResponse(bufferedInputStream);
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

	static final class AdvertisingIdTask implements Runnable
	{
		final AdRequestLoader	loader;

		AdvertisingIdTask(AdRequestLoader loader)
		{
			this.loader = loader;
		}

		@Override
		public final void run()
		{
			AdvertisingIdClient.Info info = null;
			try
			{
				// Blocks on Google Play services and throws IllegalStateException when called on
				// the main thread, which is why this runs as a background task; every failure is
				// only logged and leaves info null.
				info = AdvertisingIdClient.getAdvertisingIdInfo(loader.context);
			}
			catch (IllegalStateException e)
			{
				AdLog.e("AdvertisingIdclient IllegalStateException");
			}
			catch (GooglePlayServicesRepairableException e)
			{
				AdLog.e("AdvertisingIdclient GooglePlayServicesRepairableException");
			}
			catch (IOException e)
			{
				AdLog.e("AdvertisingIdclient IOException");
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				AdLog.e("AdvertisingIdclient GooglePlayServicesNotAvailableException");
			}
			catch (Exception e)
			{
				AdLog.e("AdvertisingIdclient Exception");
			}
		
			if (info != null)
			{
				loader.googleAdId = info.getId();
				loader.trackOptOut = info.isLimitAdTrackingEnabled();
			}

			// Written even when the lookup failed, as an empty string unless an earlier lookup set
			// it, while idType "2" is added only for a non-blank id.
			loader.requestParams.put("googleAdId", loader.googleAdId);

			if (!DeviceUtils.isBlank(loader.googleAdId))
				loader.requestParams.put("idType", "2");
			loader.putTrackOptOut();
		}
	}
}
