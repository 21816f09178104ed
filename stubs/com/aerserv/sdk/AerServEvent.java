/* Stand-in for AerServ's AerServEvent (an ad service's SDK, not served here). */
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_LOADED, AD_FAILED, AD_IMPRESSION, VIDEO_START, AD_CLICKED, AD_COMPLETED, AD_DISMISSED, VC_READY, VC_REWARDED
}
