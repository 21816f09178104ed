/*
 * MRAID features, used as keys of MraidEnvironment.featureSupport.
 */
package com.misavo.ssp.internal.mraid.commands;

public enum MraidFeature {
	SMS, TEL, CALENDAR, STORE_PICTURE, INLINE_VIDEO, EXPAND, RESIZE
}
