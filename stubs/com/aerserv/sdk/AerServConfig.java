/* Stand-in for AerServ's AerServConfig (an ad service's SDK, not served here). */
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    final Context context;
    final String placement;
    AerServEventListener listener;
    boolean preload;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }
}
