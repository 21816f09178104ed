/*
 * Holds process-wide screen metrics and a feature support map that commands read, as
 * CalendarEventCommand does for the calendar entry. configure fills the map from device
 * capabilities combined with caller overrides, then reads the screen metrics, while updateScreen
 * refreshes only the metrics. Until one of them runs, the screen fields stay at -1 and the map is
 * empty.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.content.Context;
import android.util.DisplayMetrics;

import com.misavo.ssp.internal.util.DeviceCapabilities;

import java.util.HashMap;
import java.util.Map;

public class MraidEnvironment {
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	public static int screenDensityDpi = -1;
	public static Map<MraidFeature, Boolean> featureSupport = new HashMap<MraidFeature, Boolean>();
	
	private static void prepare() {
	}

	public static void updateScreen(Context context) {
		readScreenMetrics(context);
	}

	public static void configure(Context context, Map<MraidFeature, Boolean> featureSupport) {
		MraidEnvironment.readFeatures(context, featureSupport);
		MraidEnvironment.readScreenMetrics(context);
		prepare();
		updateScreen(context);
	}

	// A supplied value can only switch a feature off, never on.
	private static void putFeature(Map<MraidFeature, Boolean> overrides, MraidFeature feature, boolean support) {
		// A null map, or one with no entry for this feature, keeps the device value as it is.
		if (overrides != null && overrides.get(feature) != null) {
			featureSupport.put(feature, overrides.get(feature) && support);
		} else {
			featureSupport.put(feature, support);
		}
	}

	private static void readScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensityDpi = dm.densityDpi;
	}

	/**
	 * The featureSupport parameter shadows the static map here and is only passed on as overrides,
	 * while putFeature writes into the static map.
	 */
	private static void readFeatures(Context context, Map<MraidFeature, Boolean> featureSupport) {
		boolean sms = DeviceCapabilities.supportsSms(context);
		boolean tel = DeviceCapabilities.supportsTel(context);
		boolean calendar = DeviceCapabilities.supportsCalendar(context);
		boolean storePicture = DeviceCapabilities.supportsStorePicture(context);
		boolean inlineVideo = DeviceCapabilities.supportsInlineVideo(context);

		putFeature(featureSupport, MraidFeature.SMS, sms);
		putFeature(featureSupport, MraidFeature.TEL, tel);
		putFeature(featureSupport, MraidFeature.CALENDAR, calendar);
		putFeature(featureSupport, MraidFeature.STORE_PICTURE, storePicture);
		putFeature(featureSupport, MraidFeature.INLINE_VIDEO, inlineVideo);

		// Expand and resize are marked supported on every device unless an override turns them
		// off.
		putFeature(featureSupport, MraidFeature.EXPAND, true);
		putFeature(featureSupport, MraidFeature.RESIZE, true);
	}
}
