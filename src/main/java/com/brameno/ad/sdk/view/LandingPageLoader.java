/*
 * Runnable that reads the "url" string extra from an intent and loads it into the browser view's
 * web view.
 */
package com.brameno.ad.sdk.view;

import android.content.Intent;

public final class LandingPageLoader implements Runnable {
	final Intent intent;
	final AdBrowserView browserView;

	public LandingPageLoader(final AdBrowserView browserView, final Intent intent) {
		this.browserView = browserView;
		this.intent = intent;
	}
	
	@Override
	public void run() {
		String landingPage = this.intent.getStringExtra("url");
		// Surrounding whitespace is trimmed first; this needs the web view built already.
		this.browserView.webView.loadUrl(landingPage.trim());
	}
}
