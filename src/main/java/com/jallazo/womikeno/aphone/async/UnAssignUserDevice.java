/*
 * Removes this device from the user's account by sending a background DELETE to the same endpoint
 * AssignUserDevice uses. The caller passes the access token in params[0], which is used in the
 * path and the query, and the Device-Info header value in params[1]. The constructor opens its own
 * default SharedPreferences for the device id and looks up the app version. doInBackground ignores
 * the response and returns null.
 */
package com.jallazo.womikeno.aphone.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jallazo.womikeno.aphone.utils.AppConstants;
import com.jallazo.womikeno.aphone.utils.Utils;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("CommitPrefEdits")
public class UnAssignUserDevice extends AsyncTask<String, Void, String> {
	Context context;
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	/**
	 * If the lookup fails this stays null, and the versionName read in doInBackground throws; the
	 * catch logs it and no DELETE is sent.
	 */
	PackageInfo pInfo = null;

	public UnAssignUserDevice(Context context) {
		this.context = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			
			System.out.println("UnAssignUserDevice start");
			
			HttpClient client = new DefaultHttpClient();
			
			// A DELETE carries no body, so the fields that AssignUserDevice sends as a form go
			// into the query string, each value URL-encoded.
			String deleteUrl = AppConstants.ASSIGN_DEVICE + params[0] + "/devices.json?" + "product_identifier=" + AppConstants.DEVICE_TYPE 
																+ "&access_token=" + URLEncoder.encode(params[0]) + "&device_id=" + URLEncoder.encode(sharedPreferences.getString("device_id", "")) 
																+ "&version=" + URLEncoder.encode(pInfo.versionName) 
																+ "&timestamp=" + Utils.getTimestamp();
						
			// new URI throws URISyntaxException on illegal characters. The path token, product id
			// and timestamp are not encoded, so they must already be valid URI text; otherwise the
			// catch logs the error and nothing is sent.
			HttpDelete req = new HttpDelete(new URI(deleteUrl));
			// Unlike AssignUserDevice, the header comes from the caller and not from preferences;
			// a missing params[1] throws and is caught.
			req.setHeader("Device-Info", params[1]);
			req.setHeader("User-Agent", Utils.getUserAgent());
			client.execute(req);

			System.out.println("UnAssignUserDevice start");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
