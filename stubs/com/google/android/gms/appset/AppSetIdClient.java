// Stand-in for Google Play services' AppSetIdClient: without Play services the App Set ID request
// fails, as on a device that lacks them.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public class AppSetIdClient {
    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return Task.forException(new IllegalStateException("Google Play services not available"));
    }
}
