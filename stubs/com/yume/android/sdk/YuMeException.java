/* Stand-in for YuMe's YuMeException (an ad service's SDK, not served here). */
package com.yume.android.sdk;

public class YuMeException extends Exception {
	public YuMeException(String message) {
		super(message);
	}
}
