/*
 * Shows the page named by the launch intent's "url" extra in a WebView with JavaScript on, and
 * titles the action bar from the "title" extra. When the intent also carries a notification id and
 * a device id, it reports them to a push endpoint in the background through SendNotificationID,
 * adding the stored user id if there is one. The WebViewClient catches special URLs: a few close
 * the activity, tel opens the dialer, mailto opens a send intent, and market opens the store and
 * finishes. Every other link loads in the same view behind a progress spinner. Back and the home
 * button step back through WebView history before they finish the activity.
 */
package com.jallazo.womikeno.aphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.comscore.instrumentation.InstrumentedActivity;
import com.jallazo.womikeno.aphone.utils.AppConstants;
import com.jallazo.womikeno.aphone.utils.Utils;
import com.jallazo.womikeno.aphone.utils.WebService;

import ly.count.android.sdk.Countly;

/**
 * Suppresses the lint warning raised by setJavaScriptEnabled further down.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends InstrumentedActivity {

	WebView webview;
	String url = "";
	String title = "";
	WebService webservice;

	/**
	 * Filled in onCreate and read when the version is appended to the user agent.
	 */
	PackageInfo pInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.web_view_activity);
		webservice = new WebService();

		try {
			pInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) { }

		Intent launchIntent = getIntent();

		// The launch intent must carry extras with both keys; SettingsActivity supplies them.
		url = launchIntent.getExtras().getString("url");
		title = launchIntent.getExtras().getString("title");

		// An empty title falls back to "Keno".
		if (title.length() > 0) {
			getActionBar().setTitle(title);
		} else {
			getActionBar().setTitle("Keno");
		}

		// Check Intent for any notification id and device id
		if (launchIntent.hasExtra("notification_id") && launchIntent.hasExtra("device_id")) {
			// With user U, notification N and device D the query is
			// uid=U&notification_id=N&device_id=D; with no stored user the uid part is left out.
			// The values are joined unencoded.
			if (Utils.sharedPreferences.getString("prefUserId", "").length() > 0) {
				// Get userid and execute PN service
				new SendNotificationID()
				.execute("uid="+ Utils.sharedPreferences.getString("prefUserId", "") +"&notification_id=" + launchIntent.getExtras().getString("notification_id")
						+ "&device_id=" + launchIntent.getExtras().getString("device_id"));
			} else {
				// Execute PN service only with notification and device id
				new SendNotificationID()
				.execute("notification_id="+ launchIntent.getExtras().getString("notification_id")
						+ "&device_id=" + launchIntent.getExtras().getString("device_id"));
			}
		}

		webview = (WebView) findViewById(R.id.webView);

		webview.getSettings().setJavaScriptEnabled(true);
		// Wide viewport together with overview mode renders the page zoomed out to fit the screen
		// width.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		setProgressBarIndeterminateVisibility(true);

		// Adds the internal suffix and then the versionName to the WebView's default agent, so the
		// server can tell app traffic apart.
		webview.getSettings().setUserAgentString(
				webview.getSettings().getUserAgentString()
						+ AppConstants.USER_AGENT_INTERNAL + pInfo.versionName);

		System.out.println("user agent setting"
				+ webview.getSettings().getUserAgentString());

		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These exact URLs close the activity instead of loading anything.
				if (url.equals("fbconnect:") || url.equals("perksignup:")
						|| url.equals("perklogin:")) {
					finish();
				} else if (url.startsWith("tel:")) { // Check the dial request from others
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url)); // Dial the number through intent
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (url.startsWith("mailto:")) { // Open mail requested from applicaion
					String[] emailParts = url.split("mailto:");
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { emailParts[1] });
					startActivity(emailIntent);
				} else if (url.startsWith("market://")) { 
					// Load PlayStore url inside app and finish the activity
					// after opening PlayStore
					view.loadUrl(url);
					// The store intent is started and the activity finishes; if starting it
					// throws, the error is printed and the activity stays open.
					try {
						Intent playstoreIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(url));
						playstoreIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(playstoreIntent);
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.equals("forgetpasswdcancel://")){
					finish();
				} else {
					// The spinner stays on until onPageFinished hides it.
					setProgressBarIndeterminateVisibility(true);
					view.loadUrl(url);
				}
				// Returning true for every URL means the WebView never navigates on its own; pages
				// change only through the loadUrl calls above.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				setProgressBarIndeterminateVisibility(false);
				setProgressBarVisibility(false);
			}
		});

		// Check network connectivity
		if (Utils.isNetworkAvailable(getApplicationContext())) {
			setProgressBarIndeterminateVisibility(true);

			// Load URL in WebView
			if (url.length() > 0) {
				// When the device is offline or the url is empty, nothing loads and the spinner
				// shown above stays on.
				webview.loadUrl(url); // Loading url into webview
			}
		}
	}

	// Action bar buttons click action
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {

		case android.R.id.home:
			// The home button behaves like back: it goes back in history first and finishes only
			// at the first page.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			return false;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Back button click action
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	// Countly implementation
	@Override
	protected void onStart() {
		Countly.sharedInstance().onStart();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Countly.sharedInstance().onStop();
		super.onStop();
	}

	// Async task to send notification id
	public class SendNotificationID extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... query) {
			// Stays null if the request throws; onPostExecute does nothing with the result.
			String responseFromServer = null;
			try {
				// Get result from service
				responseFromServer = webservice.getAPIResponse(
						getApplicationContext(),
						AppConstants.PN_NOTIFICATIONID_SEND + query[0], ""); 
			} catch (Exception e) {
			}
			return responseFromServer;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
