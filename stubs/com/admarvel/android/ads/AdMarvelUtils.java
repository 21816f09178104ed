/* Stand-in for AdMarvel's AdMarvelUtils (an ad mediation SDK, not served here). */
package com.admarvel.android.ads;

import android.app.Activity;

import java.util.Map;

public class AdMarvelUtils {

    public enum SDKAdNetwork {
        ADMARVEL, ADCOLONY
    }

    public enum ErrorReason {
        NO_AD_FOUND, NOT_INITIALIZED
    }

    static boolean initialized;

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
        initialized = activity != null;
    }
}
