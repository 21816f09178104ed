package com.brameno.ad.sdk.remote;

import android.net.Uri;

import com.brameno.ad.sdk.config.ConfigGroup;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * For each url, sends a tracking request with the headers of the first group key that matches the
 * url's host. Keys are regular expressions matched against the whole host, with "" for urls
 * without one. HashMap order decides between overlapping patterns. No match sends an empty map,
 * which trackEvent replaces with the default headers.
 */
public final class AdRequestLoader$2 implements Runnable
{
	final AdRequestLoader											loader;
	final Iterable													urls;
	final HashMap<String, ConfigGroup>	groups;
	final AdCallback											callback;

	public AdRequestLoader$2(final AdRequestLoader adrequestloader, Iterable iterable, HashMap<String, ConfigGroup> hashmap,
		AdCallback addata)
	{
		loader = adrequestloader;
		urls = iterable;
		groups = hashmap;
		callback = addata;
	}

	@Override
	public final void run()
	{
		for (String url : (Iterable<String>) urls)
		{
			HashMap<String, ConfigGroup> hostGroups = groups;
			Uri uri = Uri.parse(url);
			String host;
			if( uri.getHost() != null )
				host = uri.getHost();
			else
				host = "";
			HashMap<String, String> headers = new HashMap<String, String>();
			for(String key:hostGroups.keySet())
			{
				boolean isMatching = Pattern.matches(key, host);
				new StringBuilder("======Event tracking =================== ").append(host).append(" , ").append(key).append(" , ").append(isMatching);
				if(isMatching)
				{
					headers = hostGroups.get(key).properties;
					break;
				}
			}
			loader.trackEvent(url, headers, callback, null);
		}

	}
}
