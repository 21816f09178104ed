package com.misavo.ssp.internal.mraid.commands;

import android.net.Uri;

import com.misavo.ssp.internal.mraid.MraidView;

/**
 * A command from a creative's bridge URL (mraid://command?{json}).
 */
public abstract class MraidCommand {
	protected final MraidView mraidView;
	protected final Uri uri;

	public MraidCommand(MraidView mraidView, Uri uri) {
		this.mraidView = mraidView;
		this.uri = uri;
	}

	public abstract void execute();
}
