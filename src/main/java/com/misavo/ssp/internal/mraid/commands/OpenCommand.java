/*
 * Handles an MRAID open request by turning the url in the query's JSON into a view intent and
 * handing it to the ad view's click handling, rather than starting it here.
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

public class OpenCommand extends MraidCommand {

	private AdapterConfiguration adapterConfiguration;

	public OpenCommand(MraidView adView, Uri uri, AdapterConfiguration adapterConfiguration) {
		super(adView, uri);
		this.adapterConfiguration = adapterConfiguration;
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
			String urlString = jsonObject.optString("url");
			if (!StringUtils.isEmpty(urlString)) {
				Uri handledUri = Uri.parse(urlString);
				String scheme = handledUri.getScheme();
				// sms: and tel: links pass only when the adapter configuration allows them. Every
				// other scheme, including none, passes, and the configuration is consulted only
				// for those two.
				if ((!"sms".equalsIgnoreCase(scheme) || adapterConfiguration.isAllowSMS()) && (!"tel".equalsIgnoreCase(scheme) || adapterConfiguration.isAllowTel())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, handledUri);
					mraidView.setClicked(intent);
				}
			}
		}
	}
}
