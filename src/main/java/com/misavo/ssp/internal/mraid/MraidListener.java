package com.misavo.ssp.internal.mraid;

import com.misavo.ssp.internal.AdLogEvent;

/**
 * Hears an MraidView's creative.
 */
public abstract class MraidListener {
	public abstract void onReady();

	public abstract void onLogEvent(AdLogEvent adLogEvent);

	public abstract void onClose();

	public abstract void onExpand();

	public abstract void onError();

	public abstract void onPlay();

	// The creative opened a click-through URL
	public void onClick(String url) {
	}
}
