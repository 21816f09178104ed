/*
 * Relays a log event from the ad script: the code in the query's JSON is mapped to a log type, and
 * its detail is sent to the view's listener. A missing code reads as 0 and a missing detail as
 * empty. An unparsable query only writes a debug log.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.net.Uri;

import com.misavo.ssp.internal.AdLogType;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.mraid.MraidView;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEventCommand extends MraidCommand {

	public LogEventCommand(MraidView adView, Uri uri) {
		super(adView, uri);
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
			int code = jsonObject.optInt("code");
			String detail = jsonObject.optString("detail");

			if (mraidView.getListener() != null) {
				mraidView.getListener().onLogEvent(AdLogType.adErrorTypeFromCode(code).getAdLogEvent(detail));
			}
		}
	}
}
