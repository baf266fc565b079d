// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): only the switches the code
// sets; with no SDK behind them nothing is collected or sent.
package com.facebook;

public final class FacebookSdk {
    public static void setAutoLogAppEventsEnabled(boolean flag) {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
    }

    public static void fullyInitialize() {
    }
}
