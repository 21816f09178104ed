/*
 * Pairs a log type with free-text detail: getAdErrorEvent gives the type's public error, and
 * toString prints, for example, "NO_AD (101): detail".
 */
package com.misavo.ssp.internal;

import com.misavo.ads.AdErrorEvent;

/**
 * Something the ad logged, with its detail.
 */
public class AdLogEvent {
    public final AdLogType type;
    public final String detail;

    AdLogEvent(AdLogType type, String detail) {
        this.type = type;
        this.detail = detail;
    }

    public AdErrorEvent getAdErrorEvent() {
        return type.adErrorEvent;
    }

    @Override public String toString() {
        return type + " (" + type.code + "): " + detail;
    }
}
