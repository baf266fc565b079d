package com.taltavik.riextensions.ui.dialogbox;

/**
 * Told which button of a native dialog was chosen; runnables are the ones the dialog was shown
 * with (may be null).
 */
public interface DialogboxListener {
    void onDialogOptionSelected(int dialogId, int option, Runnable[] runnables);
}
