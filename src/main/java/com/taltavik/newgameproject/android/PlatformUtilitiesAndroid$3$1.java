/*
 * Handles the confirm button of a text-input dialog: it copies the typed text into the outer
 * utilities object, marks input as received and passes the text to the game's onTextInput.
 */
package com.taltavik.newgameproject.android;

import android.content.DialogInterface;
import android.widget.EditText;

import com.taltavik.platform.GameGDX;

public class PlatformUtilitiesAndroid$3$1 implements DialogInterface.OnClickListener {
    public final PlatformUtilitiesAndroid$3 dialogRunnable;
    public final EditText input;

    public PlatformUtilitiesAndroid$3$1(PlatformUtilitiesAndroid$3 dialogRunnable, EditText input) {
        this.dialogRunnable = dialogRunnable;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialogRunnable.this$0.inputText = this.input.getText().toString();
        this.dialogRunnable.this$0.inputReceived = true;
        // Text that trims to empty reaches the game as null, so a blank entry reads as no input,
        // while inputText keeps the raw string.
        if (this.dialogRunnable.this$0.inputText == null || !this.dialogRunnable.this$0.inputText.trim().equals("")) {
            GameGDX.instance.onTextInput(this.dialogRunnable.val$b, this.dialogRunnable.this$0.inputText);
        } else {
            GameGDX.instance.onTextInput(this.dialogRunnable.val$b, null);
        }
    }
}
