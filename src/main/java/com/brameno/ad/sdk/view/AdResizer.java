/*
 * Moves the ad view out of its layout into a transparent overlay that swallows touches and sits on
 * the activity's content root. The overlay is either full size (show, an expand) or placed at a
 * requested rectangle (resize). Sizes arrive as query parameters of a URI-shaped string read
 * through AdUriParser. show takes width, height, x and y in dp, converts them to pixels and
 * shrinks them to the display in fitToScreen, and can swap the ad's web content for a new
 * AdWebView loading the URL parameter. resize places the ad relative to its current screen
 * position and clamps it inside the content root. Both paths end in wrapInOverlay, which leaves a
 * tagged placeholder in the ad's old parent.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.util.DeviceUtils;

public final class AdResizer {
  /**
   * Fixed view ids that wrapInOverlay gives to the placeholder left in the ad's old parent and to
   * the overlay that now holds the ad.
   */
  private final int placeholderId = 5000;
  private final int overlayId = 5010;

  /**
   * Rebuilt on each resize call, then filled with paired pixel and dp rectangles for the screen,
   * the content root and the ad.
   */
  private ScreenMetrics screenMetrics;
  RhythmVideoAdInternal adView;
  private String adConfig;
  /**
   * Recomputed at the start of every show call from whether the config carries a non-blank URL
   * parameter.
   */
  boolean useWebView = false;
  private String webUrl = "";
  /**
   * Only assigned by show when the config has a URL; it then replaces the ad's current web
   * content.
   */
  AdWebView webView = null;

  public AdResizer(String config, RhythmVideoAdInternal view) {
    adConfig = config;
    adView = view;
  }

  protected final void show() {

    // A non-blank URL means the ad content is replaced by a new web view further down; otherwise
    // the existing content is kept.
    useWebView = !DeviceUtils.isBlank(AdUriParser.getQueryParameter(adConfig, "URL"));


    ViewGroup container = getRootGroup();

    float scale = adView.getContext().getResources().getDisplayMetrics().density;


    FrameLayout.LayoutParams adLayoutParameters = null;

    Bounds bound = new Bounds();
    // Both width and height must be present to use explicit bounds, and x and y default to 0
    // unless both are given. Non-numeric values make Integer.parseInt throw NumberFormatException.
    // Without width and height the bounds stay null.
    if (AdUriParser.getQueryParameter(adConfig, "width") != null && AdUriParser.getQueryParameter(adConfig, "height") != null) {
      bound.width = Integer.parseInt(AdUriParser.getQueryParameter(adConfig, "width"));
      bound.height = Integer.parseInt(AdUriParser.getQueryParameter(adConfig, "height"));
      if (AdUriParser.getQueryParameter(adConfig, "x") != null && AdUriParser.getQueryParameter(adConfig, "y") != null) {
        bound.left = Integer.parseInt(AdUriParser.getQueryParameter(adConfig, "x"));
        bound.top = Integer.parseInt(AdUriParser.getQueryParameter(adConfig, "y"));
      } else {
        bound.left = 0;
        bound.top = 0;
      }
    } else {
      bound = null;
    }

    if (bound == null) {
      // Null bounds: the ad takes the content root's current pixel size, which is 0 by 0 if the
      // root has not been laid out yet.
      adLayoutParameters = new FrameLayout.LayoutParams(container.getWidth(), container.getHeight());

    } else {

      Window window = ((Activity) adView.getContext()).getWindow();
      View v = window.findViewById(android.R.id.content);
      // The content view's top within the window is taken as the status bar height in pixels.
      int statusBarHeight = v.getTop();

        // The y value is treated as measured from the top of the screen, so the status bar height
        // is taken off in dp. Example: a 48px bar at density 2 is 24dp, so y=100 becomes 76, and
        // y=10 would go negative and is clamped to 0.
        bound.top = bound.top - (int) (statusBarHeight / scale);
        if (bound.top < 0) {
          bound.top = 0;
        }

      // Converts dp to pixels by truncation: 320dp at density 2.0 gives 640px. The margins below
      // use the same scale.
      adLayoutParameters = new FrameLayout.LayoutParams((int) (bound.width * scale), (int) (bound.height * scale));

      adLayoutParameters.leftMargin = (int) (bound.left * scale);
      adLayoutParameters.topMargin = (int) (bound.top * scale);
    }

    // The margins set just above are not carried over; fitToScreen recomputes them from bounds, or
    // uses 0 when bounds is null.
    FrameLayout.LayoutParams newLp = fitToScreen(bound, adLayoutParameters);
    adView.setExpandedLayoutParams(newLp);

    int width = newLp.width;
    int height = newLp.height;

    // Only runs when a URL was given; the size used is the fitted pixel size, not the raw
    // requested one.
    if (useWebView) {

        webUrl = AdUriParser.getQueryParameter(this.adConfig, "URL");

        webView = new AdWebView(adView.getContext());
        webView.setWebViewClient(new NoOpWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(width, height);
        webView.setLayoutParams(webLayoutParams);
        // The web view and its rootLayout share one params object sized to the fitted width and
        // height.
        webView.rootLayout.setLayoutParams(webLayoutParams);

        // Swaps the old web content's rootLayout for the new one inside the ad container;
        // adView.adWebView must be non-null here.
        adView.adContainer.removeView(adView.adWebView.rootLayout);
        adView.adContainer.addView(webView.rootLayout);

        webView.loadUrl(webUrl);

    }

    // For an expand, the overlay itself is always MATCH_PARENT.
    FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    // The ad itself keeps the fitted params stored via setExpandedLayoutParams, while its overlay
    // spans the whole content root.
    wrapInOverlay(overlayParams, container);


  }


  /**
   * Returns fresh pixel params whose size is shrunk to the default display with the aspect ratio
   * kept. The margins are the bounds' dp offsets in pixels, each reset to 0 if it would push the
   * ad past the screen edge. initialSize supplies only width and height.
   */
  private FrameLayout.LayoutParams fitToScreen(Bounds bounds, FrameLayout.LayoutParams initialSize) {

    float scale = adView.getContext().getResources().getDisplayMetrics().density;

    WindowManager wm = (WindowManager) adView.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    // Full display size in pixels. The content view's top is read below to account for the status
    // bar.
    display.getSize(size);
    int adScreenWidth = size.x;
    int adScreenHeight = size.y;


    Rect rectangle = new Rect();
    Window window = ((Activity) adView.getContext()).getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

    View v = window.findViewById(android.R.id.content);
    int statusBarHeight = v.getTop();

    // The status bar height is subtracted from the usable height only when density is exactly 1.
    if (scale == 1) {
      adScreenHeight = adScreenHeight - statusBarHeight;
    }

    int adLayoutWidth = initialSize.width;
    int adLayoutHeight = initialSize.height;

    // Null bounds (full-container expand) means no offset at all.
    int xPadding = 0, yPadding = 0;
    if (bounds != null) {
      xPadding = (int) (bounds.left * scale);
      yPadding = (int) (bounds.top * scale);
    }
    String output = "Max " + adScreenWidth + ":" + adScreenHeight + " Curr " + adLayoutWidth + ":" + adLayoutHeight;

    int adjWidth = adLayoutWidth;
    int adjHeight = adLayoutHeight;

    // Shrink to the screen keeping the aspect ratio, at most two passes.
    int attempts = 0;
    // Example: a 1000x500 ad on an 800x1200 screen gives z=0.5, widthDiff=(200)*0.5=100 and
    // heightDiff=(-700)*0.5=-350. Width overflows more, so the ad becomes 800x400 and the loop
    // ends. Both diffs share the factor z, so the comparison picks the dimension with the larger
    // raw overflow.
    while (adjWidth > adScreenWidth || adjHeight > adScreenHeight) {
      float z = (float) adjHeight / (float) adjWidth;
      int widthDiff = (int) ((adjWidth - adScreenWidth) * z);
      int heightDiff = (int) ((adjHeight - adScreenHeight) * z);

      if (widthDiff > heightDiff) {
        adjWidth = adScreenWidth;
        adjHeight = (int) (adjWidth * z);
      } else {
        adjHeight = adScreenHeight;
        adjWidth = (int) (adjHeight / z);
      }

      if (++attempts >= 2)
        break;
    }

    // Example: an 800px wide ad with a 20px offset on an 800px screen would overrun, so it is
    // pinned to the left edge instead.
    if ((adjWidth + xPadding) > adScreenWidth) {
      xPadding = 0;
    }

    if ((adjHeight + yPadding) > adScreenHeight) {
      yPadding = 0;
    }

    output = " Width:" + adjWidth + " Height:" + adjHeight + " Xpad:" + xPadding + " Ypad:" + yPadding;

    // New params object, so the caller's initialSize is left unchanged.
    FrameLayout.LayoutParams fitted = new FrameLayout.LayoutParams(adjWidth, adjHeight);
    fitted.leftMargin = xPadding;
    fitted.topMargin = yPadding;
    return fitted;

  }

  /**
   * Looks up android.R.id.content under the ad's root view; both show and resize attach their
   * overlay to this group.
   */
  final ViewGroup getRootGroup() {
    View RootView = adView.getRootView();
    ViewGroup contentGroup = (ViewGroup) RootView.findViewById(android.R.id.content);
    return contentGroup;
  }

  /**
   * Page-start and page-finish callbacks add nothing beyond the default. Returning false lets the
   * WebView load every navigation itself.
   */
  final class NoOpWebViewClient extends WebViewClient {

    private NoOpWebViewClient() {
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

    }
  }

  /**
   * Reads width, height, offsetX and offsetY in dp from the query string; all four are required,
   * since Integer.parseInt(null) throws NumberFormatException. All position reads happen before
   * wrapInOverlay moves the ad, so the ad's current on-screen location is still valid.
   */
  public final void resize(Context applicationContext, String resizeParamsAsUri) {
    ViewGroup rootGroup = getRootGroup();

    int width = Integer.parseInt(AdUriParser.getQueryParameter(resizeParamsAsUri, "width"));
    int height = Integer.parseInt(AdUriParser.getQueryParameter(resizeParamsAsUri, "height"));
    int offsetX = Integer.parseInt(AdUriParser.getQueryParameter(resizeParamsAsUri, "offsetX"));
    int offsetY = Integer.parseInt(AdUriParser.getQueryParameter(resizeParamsAsUri, "offsetY"));
    DisplayMetrics displayMetrics = applicationContext.getResources().getDisplayMetrics();
    // screenRect covers the whole display in pixels, from the application context's metrics.
    this.screenMetrics = new ScreenMetrics(applicationContext, displayMetrics.density);
    screenMetrics.screenRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    screenMetrics.convertToDp(screenMetrics.screenRect, screenMetrics.screenRectDp);
    String metricsMessage = "displayMetrics (" + displayMetrics.widthPixels + ", " + displayMetrics.heightPixels + ") ";
    int[] location = new int[2];
    rootGroup.getLocationOnScreen(location);

    // rootRect is the content root's on-screen box in pixels and is the limit used for clamping;
    // maxRect holds the same box in dp.
    this.screenMetrics.rootRect.set(location[0], location[1], location[0] + rootGroup.getWidth(), location[1] + rootGroup.getHeight());
    this.screenMetrics.convertToDp(this.screenMetrics.rootRect, this.screenMetrics.maxRect);

    adView.getLocationOnScreen(location);

    // adScreenRect and adRect are both taken from the ad's current on-screen position and size.
    this.screenMetrics.adScreenRect.set(location[0], location[1], location[0] + adView.getWidth(), location[1] + adView.getHeight());
    this.screenMetrics.convertToDp(this.screenMetrics.adScreenRect, this.screenMetrics.adScreenRectDp);

    adView.getLocationOnScreen(location);

    this.screenMetrics.adRect.set(location[0], location[1], location[0] + adView.getWidth(), location[1] + adView.getHeight());
    this.screenMetrics.convertToDp(this.screenMetrics.adRect, this.screenMetrics.adRectDp);

    // Rounds to the nearest pixel: 50dp at density 2.625 gives 131.25+0.5, which is 131px.
    int newWidth = dpToPx(width, applicationContext);
    int newHeight = dpToPx(height, applicationContext);
    int newOffsetX = dpToPx(offsetX, applicationContext);
    int newOffsetY = dpToPx(offsetY, applicationContext);

    // The requested offset is relative to the ad's current top-left corner on screen, not to the
    // root.
    int left = this.screenMetrics.adScreenRect.left + newOffsetX;
    int top = this.screenMetrics.adScreenRect.top + newOffsetY;

    Rect newRect = new Rect(left, top, left + newWidth, top + newHeight);
    Rect maxRect = this.screenMetrics.rootRect;
    if ((newRect.width() > maxRect.width()) || (newRect.height() > maxRect.height())) {
      String msg = "resizeProperties specified a size (" + width + ", " + height
          + ") and offset (" + offsetX + ", " + offsetY + ") that doesn't allow the ad to appear within the max allowed size ("
          + this.screenMetrics.maxRect.width() + ", " + this.screenMetrics.maxRect.height() + ")";

    }

    // Clamps the new rectangle inside rootRect. Example: root 0..1080 wide and ad 600 wide at left
    // 700 gives xmax=480, so left becomes 480. When the ad is wider than the root, xmax falls
    // below the root's left edge and clamp returns that left edge.
    int xmax = maxRect.right - newRect.width();
    int newLeft = clamp(maxRect.left, newRect.left, xmax);
    int ymax = maxRect.bottom - newRect.height();
    int newTop = clamp(maxRect.top, newRect.top, ymax);

    newRect.offsetTo(newLeft, newTop);

    FrameLayout.LayoutParams newAdContainerParams = new FrameLayout.LayoutParams(newRect.width(), newRect.height());

    // Margins are made relative to the root's on-screen origin, because the overlay is added to
    // rootGroup.
    newAdContainerParams.leftMargin = (newRect.left - this.screenMetrics.rootRect.left);
    newAdContainerParams.topMargin = (newRect.top - this.screenMetrics.rootRect.top);
    adView.setResizedLayoutParams(newAdContainerParams);
    wrapInOverlay(newAdContainerParams, rootGroup);

  }

  /**
   * Replaces the ad in its parent with a transparent placeholder at the same index, with the same
   * LayoutParams and a tag of the index plus margins. The ad is then put full size into a new
   * overlay, which is added to rootView with adParams. The ad must currently have a ViewGroup
   * parent.
   */
  private void wrapInOverlay(FrameLayout.LayoutParams adParams, ViewGroup rootView) {
    FrameLayout placeHolder = new FrameLayout(adView.getContext());
    placeHolder.setId(placeholderId);
    placeHolder.setBackgroundColor(Color.TRANSPARENT);
    ViewGroup.LayoutParams tempLp = adView.getLayoutParams();

    ViewGroup adParent = (ViewGroup) adView.getParent();
    // Defaults to the child count, that is, the end of the list, if no child matches.
    int adViewIndex = adParent.getChildCount();
    for (int i = 0, size = adParent.getChildCount(); i < size; i++) {
      View child = adParent.getChildAt(i);
      if (child == adView) {
        adViewIndex = i;
        break;
      }
    }

    if (tempLp instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
      // Tag layout is {index, left, top, right, bottom} for margin params, or just {index}
      // otherwise.
      placeHolder.setTag(new int[]{adViewIndex, lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
    } else {
      placeHolder.setTag(new int[]{adViewIndex});
    }
    // Inserting at adViewIndex shifts the ad one place later, and it is then removed.
    adParent.addView(placeHolder, adViewIndex, tempLp);

    // Must come before the addView into the overlay, because a view with a parent cannot be added
    // elsewhere; addView would throw IllegalStateException.
    adParent.removeView(adView);

    FrameLayout frameLayout = new FrameLayout(adView.getContext());

    frameLayout.setId(overlayId);
    frameLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    // Returning true consumes every touch on the overlay that the ad does not handle, so views
    // underneath within adParams never get them.
    frameLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });
    // The ad fills the overlay, so the overlay's params decide the ad's on-screen size and place.
    frameLayout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    rootView.addView(frameLayout, adParams);

  }

  /**
   * Pairs of pixel and dp rectangles filled by resize: screen, content root (rootRect and
   * maxRect), and the ad (adScreenRect and adRect with their dp forms).
   */
  final class ScreenMetrics {
    private final Context appContext;
    final Rect adRect;
    final Rect adRectDp;
    final Rect adScreenRect;
    final Rect adScreenRectDp;
    private final float density;
    final Rect maxRect;
    final Rect rootRect;
    final Rect screenRect;
    final Rect screenRectDp;

    ScreenMetrics(Context applicationContext, float density) {
      this.appContext = applicationContext.getApplicationContext();
      this.density = density;
      this.screenRect = new Rect();
      this.screenRectDp = new Rect();
      this.rootRect = new Rect();
      this.maxRect = new Rect();
      this.adRect = new Rect();
      this.adRectDp = new Rect();
      this.adScreenRect = new Rect();
      this.adScreenRectDp = new Rect();
    }

    /**
     * Converts each edge by dividing by density, adding 0.5 and truncating, so non-negative values
     * round to the nearest dp: 1080px at 2.625 gives 411.43+0.5, which is 411. Density is re-read
     * from the app resources, not taken from the field.
     */
    final void convertToDp(Rect px, Rect dp) {
      Context ctx = this.appContext;
      float density = ctx.getResources().getDisplayMetrics().density;
      int left = (int) (px.left / density + 0.5F);
      ctx = this.appContext;
      density = ctx.getResources().getDisplayMetrics().density;
      int top = (int) (px.top / density + 0.5F);

      ctx = this.appContext;
      density = ctx.getResources().getDisplayMetrics().density;
      int right = (int) (px.right / density + 0.5F);

      ctx = this.appContext;
      density = ctx.getResources().getDisplayMetrics().density;

      int bottom = (int) (px.bottom / density + 0.5F);

      dp.set(left, top, right, bottom);
    }

  }

  /**
   * Returns newPos limited to [min, max]; if max < min, the result is min.
   */
  private static int clamp(int min, int newPos, int max) {
    return Math.max(min, Math.min(newPos, max));
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating.
   */
  private static int dpToPx(float dp, Context context) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5F);
  }

  /**
   * Requested ad bounds in dp, parsed in show from width, height, x and y.
   */
  static final class Bounds {
    public int height;
    public int left;
    public int top;
    public int width;

    public Bounds() {
    }
  }

}
