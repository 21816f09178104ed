package com.brameno.ad.sdk.view;

import android.view.View;

import com.brameno.ad.sdk.BrameNoAdActivity;

/**
 * Destroys the browser, then backs out of the activity; the view's context must be a
 * BrameNoAdActivity or the cast fails.
 */
final class CloseClickListener implements View.OnClickListener {
	final AdBrowserView browserView;
	CloseClickListener(final AdBrowserView browserView) {
		this.browserView = browserView;
	}
	
	@Override
	public void onClick(View v) {
		final BrameNoAdActivity activity = (BrameNoAdActivity)this.browserView.getContext();
		if (activity != null) {
			this.browserView.destroyBrowser();
			activity.onBackPressed();
		}
	}
}
