/* Stand-in for AerServ's AerServEventListener (an ad service's SDK, not served here). */
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
