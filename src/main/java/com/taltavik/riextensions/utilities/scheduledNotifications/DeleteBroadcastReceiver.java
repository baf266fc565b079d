package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the user dismisses a shown notification (extra "ID"): its stored title and content are
 * dropped, so it is no longer rebuilt or cancelled. The app may not be running, so the extension
 * prefs are opened from the receiver's context.
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("ID", 0);
        context.getSharedPreferences("com.taltavik.extension", 0).edit()
                .remove(id + "_title")
                .remove(id + "_content")
                .commit();
    }
}
