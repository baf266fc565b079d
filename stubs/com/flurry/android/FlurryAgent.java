// Stand-in for Flurry analytics (com.flurry.android.FlurryAgent): sessions and events go nowhere, error
// reports to standard error.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void onError(String errorId, String message, Throwable exception) {
        System.err.println("Flurry error " + errorId + ": " + message + " (" + exception + ")");
    }
}
