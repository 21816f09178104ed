/* Stand-in for Tremor Video's TremorAdStateListener (an ad service's SDK, not served here). */
package com.tremorvideo.sdk.android.videoad;

public interface TremorAdStateListener {
    void adStart();

    void adReady(boolean ready);

    void adComplete(boolean success, int cuePoint);

    void leftApp();
}
