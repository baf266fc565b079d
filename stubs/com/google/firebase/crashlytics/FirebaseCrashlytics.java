// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): log lines
// and exceptions go to standard error instead of the crash service.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        System.err.println("Crashlytics: " + message);
    }

    public void recordException(Throwable throwable) {
        throwable.printStackTrace();
    }
}
