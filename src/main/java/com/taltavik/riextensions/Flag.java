package com.taltavik.riextensions;

/**
 * Flags for links opened from the extension web views.
 */
public class Flag {

    /**
     * Store links (market://, amzn://) opened from a web view are noted in the event trail before
     * they are opened.
     */
    public static class StoreLinkHandler {
        public static void handle(String url) {
            EventLogger.logEvent("RI_storeLink_" + url);
        }
    }
}
