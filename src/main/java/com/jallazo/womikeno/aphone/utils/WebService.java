package com.jallazo.womikeno.aphone.utils;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Requests to the account server. Both return the answer's body whatever its status, since the
 * callers read error, status and message from failure replies.
 */
public class WebService {

	// url already ends with "?"
	public String getAPIResponse(Context context, String url, String params) throws IOException {
		return execute(new HttpGet(url + params), false);
	}

	public String postAPIResponse(Context context, String url, String formBody, boolean sendDeviceInfo) throws IOException {
		HttpPost request = new HttpPost(url);
		request.setEntity(new StringEntity(formBody, ContentType.APPLICATION_FORM_URLENCODED));
		return execute(request, sendDeviceInfo);
	}

	private String execute(HttpUriRequest request, boolean sendDeviceInfo) throws IOException {
		request.setHeader("User-Agent", Utils.getUserAgent());
		if (sendDeviceInfo)
			request.setHeader("Device-Info", Utils.getDeviceInfo());
		return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
	}
}
