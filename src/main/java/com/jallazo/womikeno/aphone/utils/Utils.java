package com.jallazo.womikeno.aphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Patterns;

import ly.count.android.sdk.Countly;

/**
 * Shared state and helpers. UnityPlayerActivity sets sharedPreferences and editor to the default
 * shared preferences before anything reads them.
 */
public class Utils {

	public static SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;
	public static String _deviceInfo = "";

	// Records an analytics event
	public static void LogEvents(String event) {
		Countly.sharedInstance().recordEvent(event, 1);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// Built once and kept, in memory and as DEVICE_INFO_PREF, until logout clears both
	public static String getDeviceInfo() {
		if (_deviceInfo.length() == 0) {
			_deviceInfo = "manufacturer=" + Build.MANUFACTURER + ";model=" + Build.MODEL + ";os=" + Build.VERSION.RELEASE;
			editor.putString("DEVICE_INFO_PREF", _deviceInfo);
			editor.commit();
		}
		return _deviceInfo;
	}

	public static String getUserAgent() {
		return System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE);
	}

	// Seconds since the epoch
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
