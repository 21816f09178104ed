/*
 * Formats messages with String.format and writes them to the Android log at error level under one
 * fixed tag; e and exception are shorter aliases.
 */
package com.brameno.ad.sdk.util;

import android.util.Log;

public final class AdLog {
	static String formatMessage(String message, Object... items) {
		// Formatting is skipped when there are no items, so a message containing % is logged as
		// written. A bad format prints the stack trace and falls back to the raw text.
		if (items != null && items.length != 0) {
			try {
				return String.format(message, items);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	public static void logException(Throwable throwable, String message,
			Object... items) {
		Log.e("BrameNoAd", formatMessage(message, items), throwable);
	}

	public static void logMessage(String message, Object... items) {
		Log.e("BrameNoAd", formatMessage(message, items));
	}

	public static void e(String message, Object... items) {
		logMessage(message, items);
	}

	public static void exception(Throwable throwable, String message, Object... items) {
		logException(throwable, message, items);
	}

	public static void logError(String message) {
		logMessage(message);
	}
}
