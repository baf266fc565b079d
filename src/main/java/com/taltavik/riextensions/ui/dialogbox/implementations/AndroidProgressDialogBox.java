/*
 * Keeps one shared instance whose ProgressDialog is created by show and released by dismiss, both
 * posted to the UI thread; setProgress works only while a dialog exists.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.ProgressDialog;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The native download progress dialog (0..100). show and dismiss post to the UI thread;
 * setProgress must be called there.
 */
public class AndroidProgressDialogBox {
    public static AndroidProgressDialogBox instance;
    public ProgressDialog dialog;

    public static AndroidProgressDialogBox getInstance() {
        if (instance == null) {
            instance = new AndroidProgressDialogBox();
        }
        return instance;
    }

    public static void show() {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                AndroidProgressDialogBox box = getInstance();
                // Each show creates a new dialog and replaces the reference, so dismiss only
                // reaches the latest one.
                box.dialog = new ProgressDialog((Context) ExtensionManager.activity);
                box.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                box.dialog.setMessage("Downloading...");
                box.dialog.setMax(100);
                // Not cancelable, so only dismiss closes it.
                box.dialog.setCancelable(false);
                box.dialog.show();
            }
        });
    }

    public static void dismiss() {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                AndroidProgressDialogBox box = getInstance();
                if (box.dialog != null) {
                    box.dialog.dismiss();
                    // Cleared so that later setProgress calls are ignored until the next show.
                    box.dialog = null;
                }
            }
        });
    }

    /**
     * Progress runs on the 0..100 scale set by setMax, so 50 fills half the bar.
     */
    public void setProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }
}
