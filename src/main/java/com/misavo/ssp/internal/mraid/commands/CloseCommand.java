/*
 * Handles the creative's close request by calling close on its MraidView.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.net.Uri;

import com.misavo.ssp.internal.mraid.MraidView;

public class CloseCommand extends MraidCommand {

	public CloseCommand(MraidView mraidView, Uri uri) {
		super(mraidView, uri);
	}

	@Override
	public void execute() {
		mraidView.close();
	}
}
