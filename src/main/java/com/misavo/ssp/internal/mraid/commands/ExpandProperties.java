package com.misavo.ssp.internal.mraid.commands;

// The size (dp) and close control of the expanded ad
public class ExpandProperties {
	public int width, height;
	public boolean useCustomClose;
}
