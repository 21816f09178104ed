/*
 * Callback contract with one method that reports whether something became visible or hidden.
 */
package com.brameno.ad.sdk.view;

public interface VisibilityListener {
    public void onVisibilityChanged(boolean isVisible);
}
