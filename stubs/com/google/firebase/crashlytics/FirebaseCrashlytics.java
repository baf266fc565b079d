// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): nothing is
// sent; log lines (breadcrumbs for a later report) are dropped and recorded exceptions printed.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
        throwable.printStackTrace();
    }
}
