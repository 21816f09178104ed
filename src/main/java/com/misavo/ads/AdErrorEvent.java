package com.misavo.ads;

/**
 * The errors that the ad units report.
 */
public enum AdErrorEvent {
    INTERNAL_ERROR, NETWORK_ERROR, NO_AD, INVALID_CREATIVE
}
