/*
 * Static checks of what this device offers an MRAID creative.
 */
package com.misavo.ssp.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/**
 * What this device can do for an MRAID creative.
 */
public class DeviceCapabilities {
    /**
     * SMS and telephone both rely on the device having telephony hardware.
     */
    public static boolean supportsSms(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean supportsTel(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean supportsCalendar(Context context) {
        // Calendar support starts at API 14 (ICE_CREAM_SANDWICH).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean supportsStorePicture(Context context) {
        // True only while external storage is mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean supportsInlineVideo(Context context) {
        // Inline video needs API 11 (HONEYCOMB) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
