package com.misavo.ssp.internal.adapters;

/**
 * What plays an in-stream ad: VAST for the SDK's own player.
 */
public enum AdapterType {
    UNKNOWN, VAST
}
