/*
 * Handles clicks on the forward arrow by telling the browser view's web view to step one page
 * forward in its history.
 */
package com.brameno.ad.sdk.view;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    final AdBrowserView browserView;

    ForwardClickListener(final AdBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public void onClick(View v) {
        this.browserView.webView.goForward();
    }
}
