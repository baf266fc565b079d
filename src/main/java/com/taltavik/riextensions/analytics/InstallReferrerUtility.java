package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;

/**
 * The Play Store install referrer. The Play Install Referrer service is not part of this build, so
 * the referrer is recorded as unknown ("NA") unless an earlier one is stored.
 */
public class InstallReferrerUtility {
    public static void fetchInstallReferrer() {
        if (Storage.getString("installReferrer", null) == null) {
            Storage.putString("installReferrer", "NA");
        }
        Debug.log("InstallReferrer: " + Storage.getString("installReferrer", "NA"));
    }
}
