package com.brameno.ad.sdk.util;

import android.content.pm.ActivityInfo;

/**
 * The manner in which a view will be displayed.
 */
public enum ScreenOrientation {

	/**
	 * The resource asset is oriented vertically.
	 */
	PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),

	/**
	 * The resource asset is oriented horizontally.
	 */
	LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),

	/**
	 * Indicates that no orientation is preferred.
	 */
	NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	/**
	 * Each constant carries the ActivityInfo value that can be passed to
	 * Activity.setRequestedOrientation.
	 */
	private ScreenOrientation(int androidValue) {
		this.value = androidValue;
	}

	public final int value;

}
