/*
 * Downloads a picture named in the creative's JSON query into the app's external pictures folder,
 * off the main thread. Requests with invalid JSON are only logged; a missing feature, folder or
 * URL, a failed download or a failed write are reported to the view's listener as
 * STORE_PICTURE_FAILED with the URL as detail.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.misavo.ssp.internal.AdLogType;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.dto.AdapterConfiguration;
import com.misavo.ssp.internal.mraid.MraidView;
import com.misavo.ssp.internal.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// {"url": picture}: saved in the app's pictures folder under the URL's file name
public class StorePictureCommand extends MraidCommand {

	public StorePictureCommand(MraidView mraidView, Uri uri, AdapterConfiguration adapterConfiguration) {
		super(mraidView, uri);
	}

	@Override
	public void execute() {
		final String url;
		try {
			// A missing url key gives "", which the check below treats as a failure.
			url = new JSONObject(uri.getQuery()).optString("url");
		} catch (JSONException e) {
			Debug.e("The query string is not a json object: " + uri.getQuery());
			return;
		}
		// The app's own external pictures folder; null when external storage is unavailable.
		final File folder = mraidView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (!MraidEnvironment.featureSupport.get(MraidFeature.STORE_PICTURE) || folder == null || url.isEmpty()) {
			fail(url);
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs on a background thread; a null download counts as failure.
				byte[] picture = FileUtils.getWebFile(url);
				if (picture == null) {
					return false;
				}
				// The file is named after the URL's last path segment, so a URL ending in
				// /img/cat.png becomes cat.png, overwriting any file of that name.
				try (FileOutputStream out = new FileOutputStream(new File(folder, Uri.parse(url).getLastPathSegment()))) {
					out.write(picture);
					return true;
				} catch (IOException e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean stored) {
				// Success is silent; only failures reach the listener.
				if (!stored) {
					fail(url);
				}
			}
		}.execute();
	}

	private void fail(String url) {
		if (mraidView.getListener() != null) {
			mraidView.getListener().onLogEvent(AdLogType.STORE_PICTURE_FAILED.getAdLogEvent(url));
		}
	}
}
