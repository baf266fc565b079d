// Stand-in for Google Play services' App Set API entry point (com.google.android.gms.appset.AppSet).
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient();
    }
}
