/*
 * Callback contract with one method through which an implementer closes its activity.
 */
package com.brameno.ad.sdk.view;

public interface CloseListener {
    public void closeActivity();
}
