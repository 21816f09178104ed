package com.misavo.ssp.internal.dev;

import android.util.Log;

import com.misavo.ssp.internal.logging.LogContext;

/**
 * The SDK's log. Errors are always logged, the rest only when debugging is on.
 */
public class Debug {
    public static boolean enabled = true;

    public static void v(String message) {
        if (enabled) {
            Log.v(LogContext.tag, message);
        }
    }

    public static void i(String message) {
        if (enabled) {
            Log.i(LogContext.tag, message);
        }
    }

    public static void e(String message) {
        Log.e(LogContext.tag, message);
    }
}
