/*
 * Gives static access to Firebase Analytics and Messaging. initAnalytics must run first, because
 * every analytics method uses the analytics field, which is null until then. The messaging methods
 * fetch FirebaseMessaging.getInstance on each call.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseHelper {

    public static FirebaseAnalytics analytics;

    public static void initAnalytics(Context ctx) {
        analytics = FirebaseAnalytics.getInstance(ctx);
    }

    /**
     * Applies the flag to analytics collection and returns the same value it was given.
     */
    public static boolean setAnalyticsEnabled(boolean enable) {
        if (enable) {
            analytics.setAnalyticsCollectionEnabled(true);
            return true;
        } else {
            analytics.setAnalyticsCollectionEnabled(false);
            return false;
        }
    }

    public static void setMessagingAutoInit(boolean enable) {

        // Exceptions from getting the instance or changing auto-init are printed and swallowed, so
        // callers get no signal of failure.
        try {
            FirebaseMessaging.getInstance();
            FirebaseMessaging.getInstance().setAutoInitEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void logEvent(String name, Bundle bundle) {
        analytics.logEvent(name, bundle);
    }

    public static void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    public static void addAppInstanceIdListeners(OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        // Both listeners attach to the same Task, and the success listener receives the app
        // instance id asynchronously.
        analytics.getAppInstanceId().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    public static void getMessagingToken(OnCompleteListener tokenListener) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(tokenListener);
    }
}
