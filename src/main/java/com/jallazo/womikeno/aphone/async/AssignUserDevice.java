/*
 * Registers this device with the user's account on the server by sending a background PUT to the
 * device endpoint, with a form body holding the product, access token, device id, app version and
 * timestamp. The constructor looks up the app's package info once. doInBackground reads the token
 * and device id from Utils.sharedPreferences, sends the request, ignores the reply and always
 * returns null.
 */
package com.jallazo.womikeno.aphone.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jallazo.womikeno.aphone.utils.AppConstants;
import com.jallazo.womikeno.aphone.utils.Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("CommitPrefEdits")
public class AssignUserDevice extends AsyncTask<String, Void, String> {
	Context context;
	/**
	 * Stays null if the package lookup fails; reading versionName then throws a
	 * NullPointerException, which doInBackground's catch logs, so no request is sent.
	 */
	PackageInfo pInfo = null;

	public AssignUserDevice(Context context) {
		this.context = context;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			System.out.println("AssignUserDevice start");
			HttpClient client = new DefaultHttpClient();
			// The token is used twice: here in the path and again as a form field. If no token is
			// stored, the path collapses to ASSIGN_DEVICE + "/devices.json".
			HttpPut request = new HttpPut(URI.create(AppConstants.ASSIGN_DEVICE + Utils.sharedPreferences.getString("prefAccess_token", "") + "/devices.json"));

			// A stored DEVICE_INFO_PREF value wins over the fallback, but Utils.getDeviceInfo()
			// still runs on every call, because Java evaluates the default argument before
			// getString is called.
			final String device_info = Utils.sharedPreferences.getString("DEVICE_INFO_PREF", Utils.getDeviceInfo());

			request.setHeader("Device-Info", device_info);
			request.setHeader("User-Agent", Utils.getUserAgent());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("product_identifier", AppConstants.DEVICE_TYPE));
			nameValuePairs.add(new BasicNameValuePair("access_token", Utils.sharedPreferences.getString("prefAccess_token", "")));
			nameValuePairs.add(new BasicNameValuePair("device_id", Utils.sharedPreferences.getString("device_id", "")));
			nameValuePairs.add(new BasicNameValuePair("version", pInfo.versionName));
			nameValuePairs.add(new BasicNameValuePair("timestamp", Utils.getTimestamp()));
			// The pairs are sent as an application/x-www-form-urlencoded body, so the values need
			// no manual encoding here, unlike the DELETE query in UnAssignUserDevice.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The response is never read; network or HTTP errors only reach the catch below, which
			// prints them.
			client.execute(request);

			System.out.println("AssignUserDevice end");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
