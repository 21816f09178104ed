package com.brameno.ad.sdk.config;

import java.util.HashMap;

/**
 * This class represents a group in the configuration data.
 */
public final class ConfigGroup {

    /**
     *  the name of this group.
     */
    public String name;

    /**
     *  the properties set of this group.
     */
    public HashMap<String,String> properties;

}
