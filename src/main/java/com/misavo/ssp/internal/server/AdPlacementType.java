/*
 * Where an ad is shown: banner, interstitial or in-stream video.
 */
package com.misavo.ssp.internal.server;

public enum AdPlacementType {
    BANNER, INTERSTITIAL, INSTREAM
}
