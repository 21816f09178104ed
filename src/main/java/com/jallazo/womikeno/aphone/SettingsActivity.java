/*
 * Builds the settings screen, which shows the app version read from the package manager and wires
 * four taps: log out, terms, privacy and rating. Terms and privacy open WebViewActivity with "url"
 * and "title" extras, but only when the network is available; otherwise they show a toast. Rating
 * sends a market view intent for this package. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, and it closes the screen when a finish broadcast arrives. Countly is
 * told of each start and stop before the framework call.
 */
package com.jallazo.womikeno.aphone;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedActivity;
import com.jallazo.womikeno.aphone.utils.AppConstants;
import com.jallazo.womikeno.aphone.utils.UserLoginLogout;
import com.jallazo.womikeno.aphone.utils.Utils;

import ly.count.android.sdk.Countly;

public class SettingsActivity extends InstrumentedActivity {

	/**
	 * Bound to the layout views in onCreate; the listeners read them after that.
	 */
	TextView tv_login_signup_settings;
	TextView tv_appVersion_settings;
	TextView tv_privacy_settings;
	TextView tv_terms_settings;
	TextView tv_rateUs_settings;
	
	/**
	 * Lives exactly as long as the activity: created and registered in onCreate, unregistered in
	 * onDestroy.
	 */
	private FinishReceiver finishReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle("Settings");
		setContentView(R.layout.settings);

		// Declared final so the anonymous click listener below can capture it.
		final UserLoginLogout userLoginLogout = new UserLoginLogout(SettingsActivity.this);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Fullscreen hides the status bar while this screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		tv_login_signup_settings = (TextView) findViewById(R.id.tv_login_signup_settings);
		tv_appVersion_settings = (TextView) findViewById(R.id.tv_appVersion_settings);
		tv_terms_settings = (TextView) findViewById(R.id.tv_terms_settings);
		tv_privacy_settings = (TextView) findViewById(R.id.tv_privacy_settings);
		tv_rateUs_settings = (TextView) findViewById(R.id.tv_rate_JJ);
		
		PackageInfo pInfo;
		try {
			// Flags 0 asks for basic package info only; a versionName of "2.1" is shown as "v2.1".
			// If the lookup fails, the view keeps its layout text.
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			String version = "v"+pInfo.versionName;
			tv_appVersion_settings.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Log event
		Utils.LogEvents("Settings Opened");

		tv_login_signup_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs out only when a user id is stored; the empty default makes a missing key
				// count as logged out, so a tap then does nothing.
				if(v == tv_login_signup_settings && Utils.sharedPreferences.getString("prefUserId", "").length() > 0){
					userLoginLogout.logoutUser();
				}	
			}
		});
		
		tv_terms_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check network connectivity 
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					// Activity to show terms and condition
					Intent i = new Intent(getApplicationContext(),
							WebViewActivity.class);
					// WebViewActivity reads both "url" and "title" from the extras and uses the
					// title for its action bar.
					i.putExtra("url", AppConstants.TERMS_AND_CONDIIONS_URL); // Call WebView with terms and condition link
					i.putExtra("title", "Terms and Conditions"); // Set Activity title
					startActivity(i);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else {
					// Display message if network connectivity is not available	
					Toast.makeText(getApplicationContext(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
		tv_privacy_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check network connectivity
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					// Activity to show privacy and policy
					Intent i = new Intent(getApplicationContext(),
							WebViewActivity.class);
					i.putExtra("url", AppConstants.PRIVACY_POLICY_URL); // Call WebView with privacy and policy link
					i.putExtra("title", "Privacy Policy"); // Set Activity title
					startActivity(i);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else {
					// Display message if network connectivity is not available
					Toast.makeText(getApplicationContext(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tv_rateUs_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + SettingsActivity.this.getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
				    SettingsActivity.this.startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
				    Toast.makeText(getApplicationContext(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		this.finishReceiver = new FinishReceiver();
		// Any component that broadcasts this action closes this screen.
		registerReceiver(this.finishReceiver, new IntentFilter(
				"PERKKENO.ACTION_FINISH"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver is not registered, so the exception is
			// caught and printed.
			unregisterReceiver(this.finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final class FinishReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Rechecks the action even though the filter passed to registerReceiver only matches
			// this one.
			if (intent.getAction().equals("PERKKENO.ACTION_FINISH"))
				finish();
		}
	}

	// Back button click action
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			// The home tap finishes the activity and returns without calling super.
			return false;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	// Countly implementation
	@Override
	protected void onStart() {
		// Countly gets its start and stop calls on the same lifecycle edges as the activity.
		Countly.sharedInstance().onStart();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Countly.sharedInstance().onStop();
		super.onStop();
	}
}
