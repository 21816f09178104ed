/*
 * Log event kinds, each with the numeric code a creative reports and the public AdErrorEvent it
 * maps to; several codes share INVALID_CREATIVE or INTERNAL_ERROR.
 */
package com.misavo.ssp.internal;

import com.misavo.ads.AdErrorEvent;

/**
 * The kinds of log events, each with the code a creative reports it by and the error it means.
 */
public enum AdLogType {
    UNKNOWN(0, AdErrorEvent.INTERNAL_ERROR),
    NETWORK_ERROR(100, AdErrorEvent.NETWORK_ERROR),
    NO_AD(101, AdErrorEvent.NO_AD),
    UNEXPECTED_JSON_STRUCTURE(200, AdErrorEvent.INVALID_CREATIVE),
    MRAID_METHOD_NOT_SUPPORTED(201, AdErrorEvent.INVALID_CREATIVE),
    MRAID_UNKNOWN_METHOD(202, AdErrorEvent.INVALID_CREATIVE),
    CALENDAR_PERMISSION_DENIED(203, AdErrorEvent.INTERNAL_ERROR),
    STORE_PICTURE_FAILED(204, AdErrorEvent.INTERNAL_ERROR),
    VIDEO_PLAYBACK_ERROR(300, AdErrorEvent.INVALID_CREATIVE);

    public final int code;
    final AdErrorEvent adErrorEvent;

    AdLogType(int code, AdErrorEvent adErrorEvent) {
        this.code = code;
        this.adErrorEvent = adErrorEvent;
    }

    /**
     * Linear search over all constants; a code with no match, such as 999, falls back to UNKNOWN
     * rather than null.
     */
    public static AdLogType adErrorTypeFromCode(int code) {
        for (AdLogType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Wraps this type and the detail text in a new event, e.g. NO_AD with the request URL.
     */
    public AdLogEvent getAdLogEvent(String detail) {
        return new AdLogEvent(this, detail);
    }
}
