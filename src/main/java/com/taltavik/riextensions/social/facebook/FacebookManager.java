package com.taltavik.riextensions.social.facebook;

import com.facebook.FacebookSdk;

/**
 * Starts the Facebook SDK (app events) once consent has been settled.
 */
public class FacebookManager {
    public static void initialize() {
        FacebookSdk.fullyInitialize();
    }
}
