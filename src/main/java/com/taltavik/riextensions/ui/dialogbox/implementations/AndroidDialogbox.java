/*
 * Builds an AlertDialog from the instance fields and attaches one click listener per button; the
 * caller assigns runnables and cancelable before show. The static activeDialog and
 * isDialogueBoxShown mark a dialog as open from show until a button click or a cancel clears them.
 * Only a click reaches the listener.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;

/**
 * A native alert with up to three buttons (first, second, third = positive, negative, neutral).
 * Must be shown on the UI thread.
 */
public class AndroidDialogbox {
    /**
     * Shared by all instances, so showing a second dialog overwrites the first, and closing either
     * one clears both fields.
     */
    public static AndroidDialogbox activeDialog;
    public static boolean isDialogueBoxShown = false;

    public int id;
    public String title;
    public String message;
    public String[] buttons;
    public DialogboxListener listener;
    public Runnable[] runnables;
    public boolean cancelable = true;

    public AndroidDialogbox(int id, String title, String message, String[] buttons, DialogboxListener listener) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.buttons = buttons;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) ExtensionManager.activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // Button texts past the third are ignored, so with four texts the fourth never appears. An
        // empty array gives a dialog with no buttons.
        for (int i = 0; i < buttons.length && i < 3; i++) {
            // Copied so each listener captures its own index; the listener receives 0, 1 or 2,
            // matching the positive, negative and neutral buttons.
            final int option = i;
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDialogueBoxShown = false;
                    activeDialog = null;
                    if (listener != null) {
                        listener.onDialogOptionSelected(id, option, runnables);
                    }
                }
            };
            if (i == 0) {
                builder.setPositiveButton(buttons[i], click);
            } else if (i == 1) {
                builder.setNegativeButton(buttons[i], click);
            } else {
                builder.setNeutralButton(buttons[i], click);
            }
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogueBoxShown = false;
                activeDialog = null;
            }
        });
        activeDialog = this;
        isDialogueBoxShown = true;
        builder.show();
    }
}
