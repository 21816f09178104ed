package com.brameno.ad.sdk.config;

import com.brameno.ad.sdk.util.AdErrorCode;

public interface ConfigListener {

    /**
     * Called when remote configuration is failed to load or an error is caught while loading it
     * @param errorCode the reason of the failure
     */
    void onFailure(AdErrorCode errorCode);

    /**
     * called when remote configuration is loaded successfully
     */
    void onReady();

}
