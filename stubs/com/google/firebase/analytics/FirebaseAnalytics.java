// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): events and user
// properties are kept nowhere, and the app instance id is not available offline.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class FirebaseAnalytics {
    public static class Param {
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void setUserId(String id) {
    }

    public Task<String> getAppInstanceId() {
        return Task.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
