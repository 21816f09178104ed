package com.misavo.ssp.internal.mraid.commands;

import android.net.Uri;

import com.misavo.ssp.internal.mraid.MraidView;

// The creative is ready: it hears the ready event, and the listener onReady
public class RegisterReadyCommand extends MraidCommand {

	public RegisterReadyCommand(MraidView mraidView, Uri uri) {
		super(mraidView, uri);
	}

	@Override
	public void execute() {
		mraidView.loadUrl("javascript:window.mraid && mraid.fireReadyEvent && mraid.fireReadyEvent()");
		if (mraidView.getListener() != null) {
			mraidView.getListener().onReady();
		}
	}
}
