/*
 * Runs an MRAID creative in a WebView with JavaScript on. Page loads whose scheme matches the
 * protocol are consumed and turned by CommandFactory into commands that act on this view; other
 * URLs load normally. The view stores what those commands set and read: expand properties,
 * orientation lock and forced orientation, the orientation before expanding, and the layouts of an
 * expansion. close uses that state to put an expanded view back and restore orientation, then
 * tells the listener.
 */
package com.misavo.ssp.internal.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.misavo.ssp.internal.dto.AdapterConfiguration;
import com.misavo.ssp.internal.mraid.commands.CommandFactory;
import com.misavo.ssp.internal.mraid.commands.CustomCloseListener;
import com.misavo.ssp.internal.mraid.commands.ExpandProperties;
import com.misavo.ssp.internal.mraid.commands.MraidCommand;
import com.misavo.ssp.internal.mraid.commands.MraidEnvironment;
import com.misavo.ssp.internal.server.AdPlacementType;

/**
 * Shows an MRAID creative. Each bridge URL (protocol://command?{json}) runs its command; the view
 * keeps what the commands set and read.
 */
public class MraidView extends WebView {
	private final AdPlacementType adType;
	private final MraidListener listener;
	private final String protocol;
	private final AdapterConfiguration adapterConfiguration;
	private ExpandProperties expandProperties;
	private CustomCloseListener customCloseListener;
	private boolean orientationLocked;
	/**
	 * Both start unspecified until a command sets them.
	 */
	private int forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private int previousScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	// While expanded: the layouts of the expansion, the parent this view came from, and for a
	// two-part expand the view that was expanded
	private RelativeLayout expansionLayout, adLayout, parent;
	private MraidView original;

	public MraidView(Context context, AdPlacementType adType, MraidListener listener, String protocol, AdapterConfiguration adapterConfiguration) {
		super(context);
		this.adType = adType;
		this.listener = listener;
		this.protocol = protocol;
		this.adapterConfiguration = adapterConfiguration;
		getSettings().setJavaScriptEnabled(true);
		MraidEnvironment.configure(context, null);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!MraidView.this.protocol.equals(uri.getScheme())) {
					// Not a bridge URL, so the WebView loads it itself.
					return false;
				}
				MraidCommand command = CommandFactory.createCommand(MraidView.this, uri, MraidView.this.adapterConfiguration);
				// An unrecognised command yields null and is ignored, but the URL is still
				// consumed so the page does not navigate.
				if (command != null) {
					command.execute();
				}
				return true;
			}
		});
	}

	public void loadHtmlContent(String html, String baseUrl) {
		loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}

	public MraidListener getListener() { return listener; }

	public AdPlacementType getAdType() { return adType; }

	public String getProtocol() { return protocol; }

	public ExpandProperties getExpandProperties() { return expandProperties; }

	public void setExpandProperties(ExpandProperties expandProperties) {
		this.expandProperties = expandProperties;
		if (customCloseListener != null) {
			// Passes useCustomClose straight to the listener; properties must not be null once a
			// close listener is set.
			customCloseListener.setCloseVisible(expandProperties.useCustomClose);
		}
	}

	public void setMRAIDCustomCloseListener(CustomCloseListener customCloseListener) {
		this.customCloseListener = customCloseListener;
	}

	public boolean isOrientationLocked() { return orientationLocked; }

	public int getForcedOrientation() { return forcedOrientation; }

	public void setOrientationProperties(boolean locked, int forcedOrientation) {
		// locked true means the creative disallowed orientation changes.
		this.orientationLocked = locked;
		this.forcedOrientation = forcedOrientation;
	}

	public void setPreviousScreenOrientation(int orientation) {
		this.previousScreenOrientation = orientation;
	}

	/**
	 * Called on expand; for a one-part expand original is null and this view itself was moved into
	 * adLayout.
	 */
	public void setExpandedViews(RelativeLayout expansionLayout, RelativeLayout adLayout, RelativeLayout parent, MraidView original) {
		this.expansionLayout = expansionLayout;
		this.adLayout = adLayout;
		this.parent = parent;
		this.original = original;
		if (listener != null) {
			// The listener hears onExpand only after the layouts are stored, so a later close can
			// undo them.
			listener.onExpand();
		}
	}

	// The creative opened a URL
	public void setClicked(Intent intent) {
		if (!(getContext() instanceof Activity)) {
			// Starting an activity from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
		if (listener != null) {
			// Reports the intent's data URI, which may be null for an intent without data.
			listener.onClick(intent.getDataString());
		}
	}

	// Collapses an expanded ad, putting its views back, or else closes it
	public void close() {
		if (expansionLayout != null) {
			((ViewGroup) expansionLayout.getParent()).removeView(expansionLayout);
			if (original == null) {
				adLayout.removeView(this);
				// Moves this view back from the expansion into its original parent at wrap-content
				// size; in a two-part expand the original never moved.
				parent.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
			MraidView expanded = original == null ? this : original;
			// Restores the orientation saved before expanding unless the expanded view locked it;
			// this needs the context to be an Activity.
			if (!expanded.orientationLocked) {
				((Activity) getContext()).setRequestedOrientation(expanded.previousScreenOrientation);
			}
			// Clearing it makes a later close skip the collapse and only report onClose.
			expansionLayout = null;
		}
		if (listener != null) {
			// Reported both after a collapse and for an ad that was not expanded.
			listener.onClose();
		}
	}
}
