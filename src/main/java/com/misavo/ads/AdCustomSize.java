package com.misavo.ads;

import com.misavo.ssp.internal.Size;

/**
 * An ad size of the app's choosing, in dp.
 */
public class AdCustomSize implements Size {
    private final int width, height;

    public AdCustomSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override public int getWidth() { return width; }

    @Override public int getHeight() { return height; }
}
