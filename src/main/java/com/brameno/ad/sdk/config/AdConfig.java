package com.brameno.ad.sdk.config;

import java.util.HashMap;

/**
 * One tracking entry of the configuration: the url sent for its events, at most once per time
 * interval.
 */
public final class AdConfig {

    public String name, url, type, level, timeIntervalSec, event;

    public HashMap<String, String> headers;
}
