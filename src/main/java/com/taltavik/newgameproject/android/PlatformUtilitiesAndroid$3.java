package com.taltavik.newgameproject.android;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Shows the text-input dialog that logMessage posts to the UI thread. The message is the prompt and
 * val$b the request id handed back with the text.
 */
public class PlatformUtilitiesAndroid$3 implements Runnable {
    public final PlatformUtilitiesAndroid this$0;
    public final String val$message;
    public final int val$b;

    public PlatformUtilitiesAndroid$3(PlatformUtilitiesAndroid this$0, String message, int b) {
        this.this$0 = this$0;
        this.val$message = message;
        this.val$b = b;
    }

    @Override
    public void run() {
        EditText input = new EditText(PlatformUtilitiesAndroid.context);
        input.setSingleLine(true);
        new AlertDialog.Builder(PlatformUtilitiesAndroid.context)
                .setMessage(this.val$message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new PlatformUtilitiesAndroid$3$1(this, input))
                .show();
    }
}
