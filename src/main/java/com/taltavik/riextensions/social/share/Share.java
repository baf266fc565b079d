package com.taltavik.riextensions.social.share;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Sharing through the system share sheet; nothing to set up beyond the activity.
 */
public class Share {
    public static void init() {
        Debug.log("Share initialised");
    }
}
