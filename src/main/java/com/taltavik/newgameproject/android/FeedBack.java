package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

/**
 * The feedback dialog: FeedBack$1 sends the three fields, FeedBack$2 skips.
 */
public class FeedBack extends Dialog
{
  public EditText nameInput;
  public EditText emailInput;
  public EditText messageInput;

  public FeedBack(Context context)
  {
    super(context);
    this.nameInput = new EditText(context);
    this.emailInput = new EditText(context);
    this.messageInput = new EditText(context);
  }
}
