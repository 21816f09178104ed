/*
 * Stores the width, height and custom close choice from the query on the ad view. A later expand
 * uses them when its own query gives no usable size.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.net.Uri;

import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.mraid.MraidView;
import com.misavo.ssp.internal.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetExpandPropertiesCommand extends MraidCommand {

	public SetExpandPropertiesCommand(MraidView mraidView, Uri uri) {
		super(mraidView, uri);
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
			String useCustomClose = jsonObject.optString("useCustomClose");

			// Missing sizes become 0, which a later expand treats as full screen for that side.
			int width = jsonObject.optInt("width");
			int height = jsonObject.optInt("height");

			// Only "true", in any letter case, enables custom close.
			boolean isCustomClose = StringUtils.isEmpty(useCustomClose) ? false : Boolean.valueOf(useCustomClose);

			ExpandProperties properties = new ExpandProperties();
			properties.useCustomClose = isCustomClose;
			properties.width = width;
			properties.height = height;

			mraidView.setExpandProperties(properties);
		}
	}
}
