/*
 * One activity serves three roles, chosen by the Intent's extras and checked in order: "url" shows
 * a landing page, "video" plays a video, and otherwise "args" names the BrameNoAd to show in a
 * RhythmVideoAdInternal. The ad view opens the other two roles as new activities on top of itself.
 * adView is set only in the ad role, which is how onBackPressed tells the roles apart.
 */
package com.brameno.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.brameno.ad.sdk.util.ArgumentStore;
import com.brameno.ad.sdk.view.AdBrowserView;
import com.brameno.ad.sdk.view.AdVideoView;
import com.brameno.ad.sdk.view.LandingPageLoader;
import com.brameno.ad.sdk.view.RhythmVideoAdInternal;

/**
 * Full screen: the ad (extra "args"), its landing page (extra "url") or a video it plays (extra
 * "video"). Back ends the ad, or closes the page or video.
 */
public final class BrameNoAdActivity extends Activity {

	RhythmVideoAdInternal adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature can't be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		if (intent.hasExtra("url")) {
			AdBrowserView browser = new AdBrowserView(this);
			setContentView(browser);
			// Posting runs the loader after onCreate, once the browser is in the layout.
			browser.post(new LandingPageLoader(browser, intent));
		} else if (intent.hasExtra("video")) {
			AdVideoView video = new AdVideoView(this, intent.getStringExtra("video"));
			video.mVideoView = new VideoView(this);
			// AdVideoView takes the prepare, completion and error callbacks of its own VideoView.
			video.mVideoView.setOnPreparedListener(video);
			video.mVideoView.setOnCompletionListener(video);
			video.mVideoView.setOnErrorListener(video);
			video.addView(video.mVideoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
			setContentView(video);
			// The dialog is shown before the video starts loading, so it covers the preparation.
			video.dialog.show();
			video.mVideoView.setVideoURI(Uri.parse(video.mUrl));
		} else {
			Object[] args = ArgumentStore.takeArgs(intent.getStringExtra("args"));
			// No stored object under the key means there is nothing to show, so the activity
			// closes at once.
			if (args == null) {
				finish();
				return;
			}
			((BrameNoAd) args[0]).activity = this;
			adView = new RhythmVideoAdInternal(this, (BrameNoAd) args[0]);
			setContentView(adView);
		}
	}

	@Override
	public void onBackPressed() {
		// In the ad role, end fires AdStopped before closing; the page and video roles just close.
		if (adView != null)
			adView.end();
		else
			finish();
	}
}
