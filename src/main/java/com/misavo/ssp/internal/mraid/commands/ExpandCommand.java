/*
 * Expands an MRAID ad into a layer over the activity's content view. It either moves the current
 * ad view into that layer or, when the query has a url, loads that page into a new ad view.
 * execute takes size and close options from the query, or from properties stored by an earlier
 * setExpandProperties call. It builds a screen-sized outer layout holding a centered ad layout and
 * puts a close button on top. For a url, the page is fetched off the main thread and passed
 * through injectMraidScript before loading.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.misavo.ssp.internal.AdLogEvent;
import com.misavo.ssp.internal.CloseButton;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.dto.AdapterConfiguration;
import com.misavo.ssp.internal.mraid.MraidListener;
import com.misavo.ssp.internal.mraid.MraidView;
import com.misavo.ssp.internal.server.AdPlacementType;
import com.misavo.ssp.internal.util.FileUtils;
import com.misavo.ssp.internal.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandCommand extends MraidCommand {

	private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern HEAD_TAG_PATTERN = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);
	AdapterConfiguration adapterConfiguration;
	private static String MRAID_JS_URL = "https://cdn.example/js/mraid.js";

	public ExpandCommand(MraidView adView, Uri uri, AdapterConfiguration adapterConfiguration) {
		super(adView, uri);
		this.adapterConfiguration = adapterConfiguration;
	}

	/**
	 * Each step is detected by a change in length, since every insertion makes the string longer.
	 * It first replaces every literal <head/>, then puts the script after the first head tag, then
	 * adds a head with the script after the first html tag. Last, it wraps the input in a full
	 * document with a viewport tag and a transparent, margin-free body. Example:
	 * "<html><body>x</body></html>" becomes "<html><head><script
	 * ...></script></head><body>x</body></html>".
	 */
	public static String injectMraidScript(String html) {
		Matcher matcher = HEAD_TAG_PATTERN.matcher(html);
		String newHtml = html;
		newHtml = html.replaceAll("<head/>", "<head><script src=\"" + MRAID_JS_URL + "\"></script></head>");
		if (newHtml.length() == html.length()) {
			newHtml = matcher.replaceFirst("$0<script src=\"" + MRAID_JS_URL + "\"></script>");

			if (newHtml.length() == html.length()) {
				newHtml = HTML_TAG_PATTERN.matcher(html).replaceFirst("$0<head><script src=\"" + MRAID_JS_URL + "\"></script></head>");

				if (newHtml.length() == html.length()) {
					newHtml = "<html>" + "<head>" + "<script src=\"" + MRAID_JS_URL + "\"></script>" + "</head>" + "<meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1.0\"/></head>"
							+ "<body style=\"margin:0px;padding:0px;overflow:hidden;background-color:transparent;\">" + html + "</body>" + "</html>";
				}
			}
		}
		return newHtml;
	}

	@Override
	public void execute() {
		// Interstitial placements are refused with only a debug log.
		if (mraidView.getAdType() == AdPlacementType.INTERSTITIAL) {
			Debug.e("Interstitial ads could not be expanded");
		} else {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(uri.getQuery());
			} catch (JSONException e) {
				Debug.e("The query string is not a json object: " + uri.getQuery());
			}

			if (jsonObject != null) {
				String url = jsonObject.optString("url");

				String customClose = jsonObject.optString("useCustomClose");
				int width = 0;
				if (!StringUtils.isEmpty(jsonObject.optString("width"))) {
					width = jsonObject.optInt("width");	
				}
				int height = 0;
				if (!StringUtils.isEmpty(jsonObject.optString("height"))) {
					height = jsonObject.optInt("height");
				}

				// Only "true" in any letter case enables custom close, since Boolean.valueOf reads
				// anything else as false.
				boolean isCustomClose = StringUtils.isEmpty(customClose) ? false : Boolean.valueOf(customClose);

				// The context must be an Activity. Its current requested orientation is stored on
				// the view before the forced one replaces it.
				if (!mraidView.isOrientationLocked()) {
					Activity activity = (Activity) mraidView.getContext();
					mraidView.setPreviousScreenOrientation(activity.getRequestedOrientation());
					activity.setRequestedOrientation(mraidView.getForcedOrientation());
				}

				Context context = mraidView.getContext();
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				int adWidth;
				int adHeight;

				// The query size is in density-independent units and is used only when both sides
				// are positive and strictly below the screen's pixels. Example: on a 1080x1920
				// screen at density 2.0, 300x250 gives 600x500 pixels. A width of 600 gives 1200,
				// which is not below 1080, so stored properties or full screen apply.
				if (width > 0 && width * dm.density < screenWidth && height > 0 && height * dm.density < screenHeight) {
					adWidth = (int) (width * dm.density);
					adHeight = (int) (height * dm.density);
				} else {
					final ExpandProperties expandProperties = mraidView.getExpandProperties();
					if (expandProperties != null) {
						// Properties set without a size keep the full screen
						adWidth = expandProperties.width > 0 ? (int) (expandProperties.width * dm.density) : LayoutParams.FILL_PARENT;
						adHeight = expandProperties.height > 0 ? (int) (expandProperties.height * dm.density) : LayoutParams.FILL_PARENT;
						// Stored properties also override this query's custom close choice.
						isCustomClose = expandProperties.useCustomClose;
					} else {
						adWidth = LayoutParams.FILL_PARENT;
						adHeight = LayoutParams.FILL_PARENT;
					}
				}

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adWidth, adHeight);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				RelativeLayout.LayoutParams expansionParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);

				// screenWidth and screenHeight are the pixels read at expand time. On rotation the
				// layout swaps them when the new orientation no longer fits that shape, so
				// 1080x1920 read in portrait becomes 1920x1080 in landscape, and keeps them
				// otherwise.
				final RelativeLayout expansionLayout = new RelativeLayout(mraidView.getContext()) {
					protected void onConfigurationChanged(Configuration newConfig) {
						super.onConfigurationChanged(newConfig);

						if (screenWidth < screenHeight && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
							setLayoutParams(new FrameLayout.LayoutParams(screenHeight, screenWidth));
						} else if (screenWidth > screenHeight && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
							setLayoutParams(new FrameLayout.LayoutParams(screenHeight, screenWidth));
						} else {
							setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
						}
					}
				};
				expansionLayout.setLayoutParams(expansionParams);

				final RelativeLayout adLayout = new RelativeLayout(mraidView.getContext());
				adLayout.setLayoutParams(lp);

				expansionLayout.addView(adLayout);

				// The ad view's current parent must be a RelativeLayout.
				RelativeLayout parent = (RelativeLayout) mraidView.getParent();
				final CloseButton closeBtn = new CloseButton(mraidView.getContext(), 50, 35, isCustomClose);

				View.OnClickListener closeBtnListener;
				final CustomCloseListener customCloseListener;

				// Without a url, the existing ad view leaves its parent for the expansion, and
				// that old parent is handed to setExpandedViews together with the new layouts.
				if (StringUtils.isEmpty(url)) {
					parent.removeView(mraidView);
					adLayout.addView(mraidView);
					mraidView.requestFocus();
					mraidView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					mraidView.setExpandedViews(expansionLayout, adLayout, parent, null);

					closeBtnListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mraidView.close();
						}
					};

					customCloseListener = new CustomCloseListener() {
						@Override
						public void setCloseVisible(boolean visible) {
							if (closeBtn != null) {
								closeBtn.setUseCustomClose(visible);
							}
						}
					};

					mraidView.setMRAIDCustomCloseListener(customCloseListener);
				} else {
					// With a url, a new banner-type view is built. Its listener forwards log,
					// close and expand events to the original view's listener and drops ready,
					// error and play.
					final MraidListener outerListener = mraidView.getListener();
					final MraidView expandedView = new MraidView(mraidView.getContext(), AdPlacementType.BANNER, new MraidListener() {
						@Override
						public void onReady() {
						}

						@Override
						public void onLogEvent(AdLogEvent adLogEvent) {
							if (outerListener != null) {
								outerListener.onLogEvent(adLogEvent);
							}
						}

						@Override
						public void onClose() {
							if (outerListener != null) {
								outerListener.onClose();
							}
						}

						@Override
						public void onExpand() {
							if (outerListener != null) {
								outerListener.onExpand();
							}
						}

						@Override
						public void onError() {
						}

						@Override
						public void onPlay() {
						}
					}, mraidView.getProtocol(), adapterConfiguration);

					expandedView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					adLayout.addView(expandedView);
					expandedView.requestFocus();

					// The page is downloaded in doInBackground, off the main thread, and loaded in
					// onPostExecute on the main thread. loadContent returns null unless exactly
					// one url is given.
					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
						protected String loadContent(String... params) {
							String content = null;
							if (params.length == 1) {
								String url = params[0];
								content = FileUtils.getWebFileContent(url);
							}

							return content;
						}

						protected void applyContent(String content) {
							String htmlContent = injectMraidScript(content);
							expandedView.loadHtmlContent(htmlContent, url);
							// Here no old parent is passed, but the original ad view is, since it
							// was never moved.
							expandedView.setExpandedViews(expansionLayout, adLayout, null, mraidView);
						}

						@Override
						protected String doInBackground(String... params) {
							return loadContent(params);
						}

						protected void onPostExecute(String result) {
							applyContent(result);
						}
					};
					task.execute(url);

					closeBtnListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							expandedView.close();
						}
					};

					customCloseListener = new CustomCloseListener() {
						@Override
						public void setCloseVisible(boolean visible) {
							if (closeBtn != null) {
								closeBtn.setUseCustomClose(visible);
							}
						}
					};

					expandedView.setMRAIDCustomCloseListener(customCloseListener);
				}

				// The button is added after the ad view and brought to the front, so it draws
				// above the ad.
				adLayout.addView(closeBtn);
				closeBtn.setOnClickListener(closeBtnListener);

				ViewGroup rootView = (ViewGroup) (((Activity) mraidView.getContext()).getWindow().getDecorView().findViewById(android.R.id.content));

				closeBtn.bringToFront();
				// Adding the layout to the activity's content view last is what shows the
				// expansion over the app.
				rootView.addView(expansionLayout);
			}
		}
	}
}
