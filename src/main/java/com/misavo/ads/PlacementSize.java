package com.misavo.ads;

import com.misavo.ssp.internal.Size;

/**
 * The standard ad sizes, in dp. INTERSTITIAL is full screen.
 */
public enum PlacementSize implements Size {
    BANNER_320x50(320, 50), INTERSTITIAL(-1, -1);

    private final int width, height;

    PlacementSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override public int getWidth() { return width; }

    @Override public int getHeight() { return height; }
}
