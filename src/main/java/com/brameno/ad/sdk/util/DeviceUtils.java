/*
 * Static helpers that read device state and handle strings. They build a device id from the
 * Android ID, classify and check the network, read and write one private preferences file, convert
 * streams, JSON and URLs, and read or set screen size and orientation. Several methods cast the
 * given Context to Activity, so they need an Activity. The names returned by getOrientationName
 * match the strings parseOrientation accepts.
 */
package com.brameno.ad.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {

	public static String deviceId, orientationName, macHash;
	// Sent with every request; BrameNoAd sets it from the device's WebView
	public static String userAgent;
	
	/**
	 * Reports wifi whenever wifi is enabled, even if it is not connected. Otherwise a WiMAX active
	 * network gives 4G and any other type gives 3G. With no active network, getActiveNetworkInfo
	 * returns null, the call throws, and the inner catch yields 3G; only a failure around the wifi
	 * manager leaves the result null.
	 */
	public static String getNetworkType(Context ctx) {
		String networkType = null;
		try {
			WifiManager wifiManager = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			boolean isWifi = wifiManager.isWifiEnabled();
			if (isWifi)
				networkType = "wifi";
			else {
				try {
					ConnectivityManager connManager = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getActiveNetworkInfo();
					networkType = (mWifi.getType() == ConnectivityManager.TYPE_WIMAX) ? "4G"
							: "3G";
				} catch (Exception e) {
					networkType = "3G";
					AdLog.logMessage("NetworkConnectivity %s", e.getMessage());
				}
			}
		} catch (Exception e) {
			AdLog.logMessage("NetworkConnectivity %s", e.getMessage());
		}
		return networkType;
	}

	public static String getDeviceId(Context ctx) {
		String uid = null;
		try {
			 uid = android.provider.Settings.Secure.getString(
						ctx.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		}
		catch(Exception ex) {
			// ignored; a missing id falls back to "emulator" below
		}
		
		// A null or whitespace id becomes emulator. An id equal to the fixed value below gets an
		// underscore and the MD5 hex of the wifi MAC appended when that hash is non-empty, giving
		// id_hash.
		if (uid == null || uid.trim().length() == 0) {
			uid = "emulator";
		} else if (uid.equalsIgnoreCase("9774d56d682e549c")) {
			WifiManager wifiMan = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				String macAddress = wifiInf.getMacAddress();
				macAddress = DeviceUtils.md5Hex(macAddress);
				if (macAddress != null && macAddress.trim().length() != 0) {
					uid = String.format("%s_%s", uid, macAddress);
				}
			}
		}
		return String.format("%s", uid);
	}

	/**
	 * Hashes the platform-default bytes of the string. Each of the 16 digest bytes becomes two
	 * lowercase hex digits, so the result has 32 characters; for example, byte 0xAB gives ab.
	 * Blank input or any failure returns null.
	 */
	private static String md5Hex(String data) {
		try {
			if (data != null && data.trim().length() > 0) {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(data.getBytes());
				byte messageDigest[] = digest.digest();
				StringBuilder md5Data = new StringBuilder();
				for (byte b : messageDigest) {
					md5Data.append(String.format("%02x", b));
				}
				return md5Data.toString();
			}
		} catch (Throwable th) {
			Log.w("BrameNoAd",
					AdLog.formatMessage("Error while using MD5 algorithm"), th);
		}
		return null;
	}

	/**
	 * True for null, for whitespace only, or for any string that contains the text null anywhere,
	 * such as nullable.
	 */
	public static boolean isBlank(String value) {
		return (value == null || value.trim().length() == 0)
				|| value.contains("null");
	}

	public static String urlEncode(String message) {
		String string = "";
		if (!DeviceUtils.isBlank(message)) {
			try {
				string = URLEncoder.encode(message, "UTF-8");
				// URLEncoder turns spaces into +, and swapping them for %20 turns a b into a%20b.
				// A literal + in the input was already encoded as %2B, so it is not affected.
				string = string.replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				AdLog.logException(e, "Failed to encode %s", message);
			}
		}
		return string;
	}

	/**
	 * Returns null for blank input or for text that is not a JSON object.
	 */
	public static JSONObject toJsonObject(String input) {
		JSONObject jObject = null;
		try {
			if (!DeviceUtils.isBlank(input)) {
				jObject = new JSONObject(input);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	public static void savePreference(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(
				"SdkLitePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static String getPreference(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(
				"SdkLitePref", Context.MODE_PRIVATE);
		// A missing key reads as the empty string, not null.
		return prefs.getString(key, "");

	}

	public static String readStreamToString(InputStream inputStream) {
		String result = "";
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			StringBuilder sb = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			try {
				line = bufferedReader.readLine();
				// readLine drops line terminators, so lines are joined with nothing between them:
				// a, newline, b becomes ab. An IOException keeps whatever was read so far.
				while (line != null) {
					sb.append(line);
					line = bufferedReader.readLine();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			result = sb.toString();
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			AdLog.logMessage(" ==================convertStreamToString ======= "
					+ inputStream);
		}

		return result;
	}

	public static Point getScreenSize(Context context) {
		Point size = new Point();
		// Throws ClassCastException unless the context is an Activity.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		display.getSize(size);
		return size;
	}

	/**
	 * Returns whether any network is in the connected state.
	 */
	public static boolean isNetworkConnected(Context context) {
		// Below API 21 every NetworkInfo is checked; from 21 each Network from getAllNetworks is
		// looked up. Either path returns true at the first connected entry and false if none is
		// connected.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				Network[] networks = connectivityManager.getAllNetworks();
				for (int i = 0; i < networks.length; i++) {
					NetworkInfo networkInfo = connectivityManager
							.getNetworkInfo(networks[i]);

					if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
						return true;
				}

			}
		}
		return false;
	}

	public static void disableWebDebugging() {
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(false);
		}
	}

	public static String capitalize(final String line) {
		if (!DeviceUtils.isBlank(line)) {
			char[] chars = line.toCharArray();
			char first = chars[0];
			// Only the first character changes, so portrait becomes Portrait; blank input, as
			// isBlank defines it, gives the empty string.
			if (!Character.isUpperCase(first)) {
				String temp = Character.toUpperCase(first)
						+ line.substring(1);
				return temp;
			}
			return line;
		}
		return "";
	}
	
	public static String getOrientationName(Context ctx) {
		int orientation = ctx.getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			return "portrait";
		// Any value other than portrait, including undefined, maps to landscape.
		default:
			return "landscape";
		}
	}
	
	public static int dpToPx(float dp, Context ctx){
	      Resources resources = ctx.getResources();
	      DisplayMetrics metrics = resources.getDisplayMetrics();
	      // densityDpi/160 is the scale from dp, so 10 dp at 480 dpi gives 30 px; the cast
	      // truncates any fraction.
	      int px = (int)(dp * (metrics.densityDpi/160f));
	      return px;
	 }
	
	public static ActivityInfo getActivityInfo(Activity activity) {
		ActivityInfo ai = null;
		try {
			ai = activity.getPackageManager().getActivityInfo(
					new ComponentName(activity, activity.getClass()), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// shouldn't happen
		}
		// Null when the package manager cannot find this activity class; getScreenOrientation then
		// falls back to SCREEN_ORIENTATION_UNSPECIFIED.
		return ai;
	}

	public static int getScreenOrientation(Activity activity) {
		ActivityInfo ai = getActivityInfo(activity);
		return ai != null ? ai.screenOrientation : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	public static ScreenOrientation parseOrientation(String orientation) {
		ScreenOrientation nativeOrientation = ScreenOrientation.NONE;
		// Matching is exact and case-sensitive, and any other text, including null, gives NONE.
		if ("landscape".equals(orientation)) {
			nativeOrientation = ScreenOrientation.LANDSCAPE;
		} else if ("portrait".equals(orientation)) {
			nativeOrientation = ScreenOrientation.PORTRAIT;
		}
		return nativeOrientation;
	}

	public static void setOrientation(Context context, int value) {
		Activity activity = (Activity) context;
		// The null check only covers a null context, since casting null succeeds; a non-Activity
		// context throws ClassCastException on the cast above.
		if (activity != null) {
			activity.setRequestedOrientation(value);
		}
	}
}
