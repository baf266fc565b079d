package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import java.util.HashSet;

/**
 * The config keys the backend asks to be read from Flurry's remote config.
 */
public class FlurryRemoteConfig {
    public static HashSet<String> configKeys = new HashSet<String>();

    public static void setConfigKeys(HashSet<String> keys) {
        configKeys = keys;
    }
}
