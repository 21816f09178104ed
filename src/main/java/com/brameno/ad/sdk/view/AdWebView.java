/*
 * Web view that builds its own container tree and can swap itself for a full-screen custom view
 * such as video. The constructor nests rootLayout, then outerLayout, then a hidden black
 * videoContainer and a webContainer that holds the web view itself. Because of that nesting, the
 * owner adds rootLayout to the screen rather than this view. showCustomView puts the given view
 * into videoContainer and hides the page; hideCustomView reverses that and reports back through
 * the stored callback.
 */
package com.brameno.ad.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class AdWebView extends WebView {
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Static params shared by the webContainer and outerLayout of every instance.
     */
    private static final RelativeLayout.LayoutParams FULL_LAYOUT_PARAMS = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT
    );
    private static FrameLayout.LayoutParams fullFrameParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT
    );

    RelativeLayout rootLayout;
    private RelativeLayout outerLayout;
    private RelativeLayout webContainer;
    private FrameLayout videoContainer;


    public AdWebView(final Context context) {
        super(context);

        this.rootLayout = new RelativeLayout(context);
        this.outerLayout = new RelativeLayout(context);

        this.webContainer = new RelativeLayout(context);
        this.webContainer.setLayoutParams(FULL_LAYOUT_PARAMS);
        this.videoContainer = new FrameLayout(context);
        // The shared static frame params receive the same centred gravity on each construction.
        fullFrameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        this.videoContainer.setLayoutParams(fullFrameParams);
        this.videoContainer.setBackgroundColor(Color.BLACK);
        this.videoContainer.setVisibility(View.GONE);

        this.outerLayout.addView(this.videoContainer);
        this.outerLayout.addView(this.webContainer);
        this.rootLayout.addView(this.outerLayout, FULL_LAYOUT_PARAMS);
        this.webContainer.addView(this);
    }

    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time: a second request is answered at once by telling
        // its callback that the view is hidden.
        if (this.customView != null) {
            callback.onCustomViewHidden();
        } else {
            this.videoContainer.addView(view);
            this.customView = view;
            this.customViewCallback = callback;
            this.videoContainer.setVisibility(View.VISIBLE);
            this.setVisibility(View.GONE);
        }
    }

    public final void hideCustomView() {
        // Has no effect unless a custom view is showing; the callback is notified after the view
        // is removed and before the page reappears.
        if (this.customView != null) {
            this.customView.setVisibility(View.GONE);
            this.videoContainer.removeView(this.customView);
            this.customView = null;
            this.videoContainer.setVisibility(View.GONE);
            this.customViewCallback.onCustomViewHidden();
            this.setVisibility(View.VISIBLE);
        }
    }
}
