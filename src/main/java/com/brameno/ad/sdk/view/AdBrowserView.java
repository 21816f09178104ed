/*
 * Builds an in-app browser screen: a web view fills the space above a bottom toolbar that holds
 * back and forward arrows, a loading spinner and a Close button. The constructor posts a runnable
 * to the activity's UI thread, and every widget is created inside that runnable, so fields such as
 * webView stay null until it has run. BrowserWebViewClient ties page loading to the toolbar: it
 * shows the spinner when a page starts and refreshes the arrows from history when the page
 * finishes. Full-screen requests from the chrome client go to AdWebView, and destroyBrowser tears
 * the whole tree down.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class AdBrowserView extends FrameLayout {
    /**
     * Created in the constructor's posted runnable and set back to null by destroyBrowser; the
     * click listeners and LandingPageLoader dereference this field directly.
     */
    public AdWebView webView = null;
    /** Caches the context used to construct the view. */
    private Context context = null;
    /**
     * Bottom toolbar holding the arrows, the spinner and the Close button; its id 5030 is what
     * places the web view above it.
     */
    private RelativeLayout bar = null;

    protected Button back;
    protected Button forward;
    protected ProgressBar progress;

    public AdBrowserView(final Context context) {
        super(context);
        this.context = context;
        this.setBackgroundColor(Color.WHITE);
        // The whole view tree is built in this runnable; if the context is not an Activity,
        // postToUiThread drops it and only the white background remains.
        this.postToUiThread(new Runnable() {
            @Override
            public void run() {
                webView = new AdWebView(AdBrowserView.this.context);
                webView.setWebViewClient(new BrowserWebViewClient());
                // Full-screen requests, such as HTML5 video, go to AdWebView, which swaps the page
                // for the supplied view and later swaps it back.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onShowCustomView(View view, CustomViewCallback callback) {
                        webView.showCustomView(view, callback);
                    }
                    @Override
                    public void onHideCustomView() {
                        webView.hideCustomView();
                    }
                });
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(true);
                webView.getSettings().setNeedInitialFocus(false);
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setSupportMultipleWindows(false);
				// 在Jelly Bean以上去除严格的视频播放限制
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                	webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
				}
                // Toolbar height and arrow size: 50 density-independent pixels converted to
                // pixels, so a density of 2.0 gives 100; without resources it stays 50 raw pixels.
                int size = 50;
                if(AdBrowserView.this.getResources() != null){
                    size = (int)(50 * AdBrowserView.this.getResources().getDisplayMetrics().density);
                }

                bar = new RelativeLayout(AdBrowserView.this.context);
                RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bar.setLayoutParams(barParams);
                bar.setMinimumHeight(size);
                bar.setBackgroundColor(0xFF585757);

                back = new ArrowButton(AdBrowserView.this.context, true);
                // Id 100 is what lets the forward arrow be placed RIGHT_OF the back arrow below.
                back.setId(100);
                RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(size, size);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backParams.addRule(RelativeLayout.CENTER_VERTICAL);
                backParams.leftMargin = 20;
                backParams.rightMargin = 20;
                back.setLayoutParams(backParams);
                bar.addView(back);
                back.setOnClickListener(new BackClickListener(AdBrowserView.this));

                forward = new ArrowButton(AdBrowserView.this.context, false);
                RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(size, size);
                forwardParams.addRule(RelativeLayout.RIGHT_OF, 100);
                forwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
                forwardParams.leftMargin = 20;
                forwardParams.rightMargin = 20;
                forward.setLayoutParams(forwardParams);
                bar.addView(forward);
                forward.setOnClickListener(new ForwardClickListener(AdBrowserView.this));

                // Both arrows start disabled; onPageFinished enables them once the history allows
                // going back or forward.
                back.setEnabled(false);
                forward.setEnabled(false);

                Button close = new Button(AdBrowserView.this.context);
                // Id 101 is what lets the spinner be placed LEFT_OF the Close button.
                close.setId(101);
                // Slightly shorter than the bar: with a size of 100 the button is 90 pixels tall.
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, size - 10);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                close.setLayoutParams(closeParams);
                close.setText("Close");
                bar.addView(close);
                close.setOnClickListener(new CloseClickListener(AdBrowserView.this));

                progress = new ProgressBar(AdBrowserView.this.context);
                progress.setIndeterminate(true);
                // The spinner is two thirds of the bar size, so a size of 100 gives (int)(100 /
                // 1.5) = 66 pixels square.
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams((int)(size / 1.5), (int)(size / 1.5));
                progressParams.addRule(RelativeLayout.LEFT_OF, 101);
                progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
                progressParams.leftMargin = 20;
                progressParams.rightMargin = 20;
                progress.setLayoutParams(progressParams);
                bar.addView(progress);
                // Hidden until onPageStarted shows it; INVISIBLE rather than GONE keeps its space
                // in the bar.
                progress.setVisibility(View.INVISIBLE);
                // Read back through bar.getId() below, so the web view is laid out ABOVE the bar.
                bar.setId(5030);

                // Full-width container added to this FrameLayout; it holds the bar and, above it,
                // the web view's root layout.
                RelativeLayout layout = new RelativeLayout(AdBrowserView.this.context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(layoutParams);
                AdBrowserView.this.addView(layout);
                layout.addView(bar);
                RelativeLayout.LayoutParams browserParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT - bar.getHeight()
                );
                browserParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                browserParams.addRule(RelativeLayout.ABOVE, bar.getId());
                webView.setLayoutParams(browserParams);
                webView.rootLayout.setLayoutParams(browserParams);
                // The web view already sits inside rootLayout, because AdWebView adds itself
                // there, so rootLayout is the child added here rather than webView; both share
                // browserParams.
                layout.addView(webView.rootLayout);
                layout.setBackgroundColor(Color.WHITE);
            }
        });
    }

    /**
     * Runs the runnable on the UI thread only when the view's context is an Activity; for any
     * other context the runnable is never run.
     */
    public final void postToUiThread(Runnable runnable) {
        if (this.getContext() instanceof Activity) {
            ((Activity)this.getContext()).runOnUiThread(runnable);
        }
    }

    /**
     * Keeps the toolbar's spinner and arrows in step with page loads.
     */
    final class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load every navigated URL itself rather than
            // handing it elsewhere.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The arrow states are recomputed from the web view's history after each finished
            // page.
            back.setEnabled(view.canGoBack());
            forward.setEnabled(view.canGoForward());
            progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The null check makes a second call do nothing; child views are removed before the web view
     * is destroyed, and clearing the field makes later readers see null.
     */
    public final void destroyBrowser() {
        if (webView != null) {
            removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Transparent button that paints only a triangular arrow, white or gray, pointing right by
     * default or left when isLeft is true.
     */
    static final class ArrowButton extends Button {

        private final ShapeDrawable arrowDrawable;

        public ArrowButton(Context context, boolean isLeft) {
            super(context);
            // Set default arrow values.
            Path arrowPath = new Path();
            // The triangle sits in a 10 by 10 box with its tip at (10, 5), so it points right.
            arrowPath.moveTo(0.0f, 0.0f);
            arrowPath.lineTo(10.0f, 5.0f);
            arrowPath.lineTo(0.0f, 10.0f);
            arrowPath.lineTo(0.0f, 0.0f);

            // Create a mirrored copy of the arrow if asked.
            if (isLeft) {
                // Scaling by -1 and then shifting by 10 maps x to 10 - x, which moves the tip from
                // (10, 5) to (0, 5); the arrow points left and stays inside the box.
                Matrix matrix = new Matrix();
                matrix.setScale(-1.0f, 1.0f);
                matrix.postTranslate(10.0f, 0.0f);
                arrowPath.transform(matrix);
            }

            // A PathShape with a standard size of 10 by 10 scales the path to whatever bounds the
            // drawable receives.
            arrowDrawable = new ShapeDrawable(new PathShape(arrowPath, 10.0f, 10.0f));
            arrowDrawable.getPaint().setColor(Color.WHITE);

            // Make the background transparent so that we will only see the arrow
            // itself.
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            // The bounds are reset on every layout; for a 90 pixel square button the arrow spans
            // 30 to 60 on each axis.
            super.onLayout(changed, left, top, right, bottom);

            // Redefine the size of the inner arrow to match the size of the
            // button.
            arrowDrawable.setBounds(getWidth() / 3, getHeight() / 3, getWidth() * 2
                    / 3, getHeight() * 2 / 3);
        }

        /**
         * super.onDraw is not called, so the button's text is never painted; only the transparent
         * background and the arrow appear. setEnabled from onPageFinished triggers a redraw, and
         * this method then picks up the new colour.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Draw the arrow white when enabled and gray when disabled.
            if (isEnabled()) {
                arrowDrawable.getPaint().setColor(Color.WHITE);
            } else {
                arrowDrawable.getPaint().setColor(Color.GRAY);
            }
            arrowDrawable.draw(canvas);
        }

    }

}
