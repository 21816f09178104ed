package com.misavo.ssp.internal.mraid.commands;

// Told when the creative draws its own close control (the SDK's stays as a tap area)
public interface CustomCloseListener {
	void setCloseVisible(boolean visible);
}
