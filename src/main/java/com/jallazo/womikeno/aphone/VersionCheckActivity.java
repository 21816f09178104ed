package com.jallazo.womikeno.aphone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedActivity;

import ly.count.android.sdk.Countly;

public class VersionCheckActivity extends InstrumentedActivity {

	Button btn_versionUpdate;
	ImageButton ib_close_versionUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.version_update);
		btn_versionUpdate = (Button) findViewById(R.id.btn_versionUpdate);
		ib_close_versionUpdate = (ImageButton) findViewById(R.id.ib_close_versionUpdate);
		
		// Get the launching Intent
		Intent intent = getIntent();
		
		// Check Intent for Force upgrade
		if (intent != null && intent.hasExtra("force") && intent.getBooleanExtra("force", false)) {
			// Disable the Close button on UI
			ib_close_versionUpdate.setVisibility(View.GONE);
		} else {
			// Enable the Close button
			ib_close_versionUpdate.setVisibility(View.VISIBLE);
		}

		// Button to update the app from PlayStore
		btn_versionUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launch PlayStore
				try {
					Intent playstoreLauncherIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ getApplicationContext().getPackageName()));
					startActivity(playstoreLauncherIntent);
				} catch (ActivityNotFoundException ex) {
					// Diplay message if any problem at launching PlayStore
					Toast.makeText(getApplicationContext(),
							"Couldn't launch the Playstore!",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		
		// Close the popup
		ib_close_versionUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// Disable the Android back button
	@Override
	public void onBackPressed() { }
	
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
