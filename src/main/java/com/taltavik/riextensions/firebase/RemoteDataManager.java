package com.taltavik.riextensions.firebase;

import android.os.Bundle;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;

import java.util.Set;

/**
 * Data that arrives with a Firebase notification (the extras of the intent that opened the app):
 * each value is kept in the extension storage under "notification_<key>".
 */
public class RemoteDataManager {

    public static void initialize() {
        Debug.log("RemoteDataManager initialised");
    }

    public static void processNotificationData(Set<String> keys, Bundle extras) {
        for (String key : keys) {
            Storage.putString("notification_" + key, "" + extras.get(key));
        }
    }
}
