/*
 * Plays a video by starting a view intent for the url in the request's JSON query, after checking
 * that its scheme is allowed.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.content.Intent;
import android.net.Uri;

import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.dto.AdapterConfiguration;
import com.misavo.ssp.internal.mraid.MraidView;
import com.misavo.ssp.internal.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoCommand extends MraidCommand {

	private AdapterConfiguration adapterConfiguration;

	/**
	 * With no configuration, sms: and tel: urls are always refused.
	 */
	public PlayVideoCommand(MraidView adView, Uri uri) {
		this(adView, uri, null);
	}

	public PlayVideoCommand(MraidView adView, Uri uri, AdapterConfiguration adapterConfiguration) {
		super(adView, uri);
		this.adapterConfiguration = adapterConfiguration;
	}

	/**
	 * Returns false for sms or tel unless the configuration allows that scheme, and any other
	 * scheme, including null, is allowed. Matching ignores case, so TEL is treated like tel.
	 */
	private boolean isSchemeAllowed(String scheme) {
		if ("sms".equalsIgnoreCase(scheme)) {
			return adapterConfiguration != null && adapterConfiguration.isAllowSMS();
		}
		if ("tel".equalsIgnoreCase(scheme)) {
			return adapterConfiguration != null && adapterConfiguration.isAllowTel();
		}
		return true;
	}

	@Override
	public void execute() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(uri.getQuery());
		} catch (JSONException e) {
			Debug.e("The query string is not a json object: " + uri.getQuery());
		}

		if (jsonObject != null) {
			String url = jsonObject.optString("url");

			if (!StringUtils.isEmpty(url)) {
				Uri videoUri = Uri.parse(url);
				if (isSchemeAllowed(videoUri.getScheme())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
					mraidView.getContext().startActivity(intent);
				}
			}
		}

	}
}
