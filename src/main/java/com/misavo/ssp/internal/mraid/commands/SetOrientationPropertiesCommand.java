/*
 * Reads a creative's orientation request from the bridge URL's JSON query and stores the lock and
 * forced orientation on its MraidView.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.mraid.MraidView;

import org.json.JSONException;
import org.json.JSONObject;

// {"allowOrientationChange": bool, "forceOrientation": "portrait" | "landscape" | "none"}
public class SetOrientationPropertiesCommand extends MraidCommand {

	public SetOrientationPropertiesCommand(MraidView mraidView, Uri uri) {
		super(mraidView, uri);
	}

	@Override
	public void execute() {
		try {
			JSONObject jsonObject = new JSONObject(uri.getQuery());
			String force = jsonObject.optString("forceOrientation");
			// Any other value, including a missing key (optString gives ""), leaves the
			// orientation unspecified.
			int orientation = "portrait".equals(force) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: "landscape".equals(force) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			// Absent allowOrientationChange defaults to true, so not locked;
			// {"allowOrientationChange":false,"forceOrientation":"landscape"} stores locked and
			// landscape.
			mraidView.setOrientationProperties(!jsonObject.optBoolean("allowOrientationChange", true), orientation);
		} catch (JSONException e) {
			// Invalid JSON leaves the view's orientation properties unchanged.
			Debug.e("The query string is not a json object: " + uri.getQuery());
		}
	}
}
