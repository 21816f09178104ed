/*
 * Handles clicks on the back arrow by telling the browser view's web view to step one page back in
 * its history.
 */
package com.brameno.ad.sdk.view;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final AdBrowserView browserView;

	BackClickListener(final AdBrowserView browserView) {
		this.browserView = browserView;
	}

    @Override
    public void onClick(View v) {
        this.browserView.webView.goBack();
    }
}
