/*
 * The kinds of ad the SDK handles; ADS is the only one.
 */
package com.misavo.ssp.internal;

public enum AdType {
    ADS
}
