package com.misavo.ssp.internal;

/**
 * An ad's size in dp; -1 fills the screen.
 */
public interface Size {
    int getWidth();

    int getHeight();
}
