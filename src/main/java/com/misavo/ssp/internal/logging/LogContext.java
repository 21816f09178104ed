package com.misavo.ssp.internal.logging;

import android.content.Context;

/**
 * Names the app in the SDK's log.
 */
public class LogContext {
    public static String tag = "Misavo";

    public static void init(Context context) {
        tag = "Misavo/" + context.getPackageName();
    }
}
