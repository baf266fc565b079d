/*
 * Turns each show request into an AndroidDialogbox that is built and shown on the UI thread, since
 * that class must be shown there. For server-sent dialogs, showDialogFromJson takes each button's
 * text as its label and keeps the JSON button array, so the chosen option index finds that
 * button's actions again.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows native dialogs from any thread, also those the server sends as JSON:
 * {"title", "message", "buttons": [{"text", "actions": [...]}, ...]}; a chosen button runs its
 * actions like a push message's.
 */
public class DialogboxManager {

    /**
     * Dialogs shown through this overload can be dismissed with back or an outside touch; pass
     * false to the full overload to forbid that.
     */
    public static void showDialog(int id, String title, String message, String[] buttons, Runnable[] runnables, DialogboxListener listener) {
        showDialog(id, title, message, buttons, runnables, listener, true);
    }

    public static void showDialog(final int id, final String title, final String message, final String[] buttons, final Runnable[] runnables, final DialogboxListener listener, final boolean cancelable) {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                AndroidDialogbox dialogbox = new AndroidDialogbox(id, title, message, buttons, listener);
                dialogbox.runnables = runnables;
                dialogbox.cancelable = cancelable;
                dialogbox.show();
            }
        });
    }

    public static void showDialogFromJson(JSONObject dialog) throws JSONException {
        final JSONArray buttonArray = dialog.getJSONArray("buttons");
        String[] buttons = new String[buttonArray.length()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = buttonArray.getJSONObject(i).getString("text");
        }
        // Shown with id 0 and no runnables. The listener looks up the chosen option in the same
        // array, so option 1 reads the actions of the second button, and a button without
        // "actions" only closes the dialog.
        showDialog(0, dialog.getString("title"), dialog.getString("message"), buttons, null, new DialogboxListener() {
            @Override
            public void onDialogOptionSelected(int dialogId, int option, Runnable[] runnables) {
                try {
                    JSONObject button = buttonArray.getJSONObject(option);
                    if (button.has("actions")) {
                        PushMessageManager.doActions2(button.getJSONArray("actions"), false);
                    }
                } catch (JSONException e) {
                    // A bad actions entry is only printed, because the click callback cannot throw
                    // JSONException.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A dialog notification carries its dialog under "dialogbox".
     */
    public static void processDialogNotification(JSONObject notification) throws JSONException {
        showDialogFromJson(notification.getJSONObject("dialogbox"));
    }
}
