/*
 * Maps the host part of an MRAID command URI, such as open or expand, to the command object that
 * will run it, and returns null when there is nothing to run. The expand, storePicture and
 * createCalendarEvent commands are also gated by flags in the adapter configuration. Resize and
 * unknown hosts are reported to the view's listener instead.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.net.Uri;

import com.misavo.ssp.internal.AdLogType;
import com.misavo.ssp.internal.dto.AdapterConfiguration;
import com.misavo.ssp.internal.mraid.MraidView;

public class CommandFactory {
	public static MraidCommand createCommand(MraidView mraidView, Uri uri, AdapterConfiguration adapterConfiguration) {
		MraidCommand command = null;
		
		// A command that is not allowed gives no command.
		switch (uri.getHost()) {
			case "open":
				command = new OpenCommand(mraidView, uri, adapterConfiguration);
				break;
			case "expand":
				// A refused expand returns null without any log event, unlike resize below.
				if (adapterConfiguration.isAllowExpand()) {
					command = new ExpandCommand(mraidView, uri, adapterConfiguration);
				}
				break;

			case "close":
				command = new CloseCommand(mraidView, uri);
				break;
			case "storePicture":
				if (adapterConfiguration.isAllowPhoto()) {
					command = new StorePictureCommand(mraidView, uri, adapterConfiguration);
				}
				break;
			case "createCalendarEvent":
				if (adapterConfiguration.isAllowCalendar()) {
					command = new CalendarEventCommand(mraidView, uri);
				}
				break;
			case "setOrientationProperties":
				command = new SetOrientationPropertiesCommand(mraidView, uri);
				break;
			case "playVideo":
				command = new PlayVideoCommand(mraidView, uri, adapterConfiguration);
				break;
			case "registerLogEvent":
				command = new LogEventCommand(mraidView, uri);
				break;
			case "registerReady":
				command = new RegisterReadyCommand(mraidView, uri);
				break;
			case "setExpandProperties":
				command = new SetExpandPropertiesCommand(mraidView, uri);
				break;
			case "resize":
				if (mraidView.getListener() != null) {
					mraidView.getListener().onLogEvent(AdLogType.MRAID_METHOD_NOT_SUPPORTED.getAdLogEvent("resize is not supported"));
				}
				break;
				
			// The event detail is the fixed word action, not the unknown host.
			default:
				if (mraidView.getListener() != null) {
					mraidView.getListener().onLogEvent(AdLogType.MRAID_UNKNOWN_METHOD.getAdLogEvent("action"));
				}
				
				command = null;
		}
		
		return command;
	}

}
