package com.brameno.ad.sdk.config;

import java.util.HashMap;

public final class ConfigEntry {

    /**
     *  the key for this entry.
     */
    public String key;

    /**
     *  the value for this entry.
     */
    public String value=null;

    /**
     *  attribute set for this entry.
     */
    public HashMap<String,String> attributes;


    }
