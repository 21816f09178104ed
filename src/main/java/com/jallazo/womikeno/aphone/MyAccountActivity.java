/*
 * Shows the signed-in user's account page in a WebView, with the stored access token appended to
 * the page address, and hides the progress bar once a page has finished loading. onStart and
 * onStop report the activity to Countly's session tracking.
 */
package com.jallazo.womikeno.aphone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.comscore.instrumentation.InstrumentedActivity;
import com.jallazo.womikeno.aphone.utils.AppConstants;
import com.jallazo.womikeno.aphone.utils.Utils;

import ly.count.android.sdk.Countly;

// The user's account page, with a progress indicator until it has loaded
public class MyAccountActivity extends InstrumentedActivity {

	WebView webView;
	ProgressBar web_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_layout);

		webView = (WebView) findViewById(R.id.webView);
		web_progress = (ProgressBar) findViewById(R.id.web_progress);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hidden on the first finished page and never shown again on later navigation.
				web_progress.setVisibility(View.GONE);
			}
		});
		// Utils.sharedPreferences must already be set by UnityPlayerActivity; with no stored token
		// the address ends in an empty value.
		webView.loadUrl(AppConstants.MY_ACCOUNT_URL + Utils.sharedPreferences.getString("prefAccess_token", ""));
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
}
