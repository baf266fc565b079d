/*
 * Builds a vertical dialog of name, e-mail and message fields above Send and Skip buttons. Each
 * button's listener is given a reference back to this dialog. ask creates and shows a new instance
 * on the UI thread, so it can be called from any thread.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
    this.nameInput.setHint("Name");
    this.emailInput.setHint("E-mail");
    this.messageInput.setHint("Message");
    // Each listener's dialog field is set before it is attached, so a click can reach the three
    // inputs through it.
    FeedBack$1 send = new FeedBack$1();
    send.dialog = this;
    FeedBack$2 skip = new FeedBack$2();
    skip.dialog = this;
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(this.nameInput);
    layout.addView(this.emailInput);
    layout.addView(this.messageInput);
    layout.addView(button(context, "Send", send));
    layout.addView(button(context, "Skip", skip));
    setTitle("Feedback");
    setContentView(layout);
  }

  /**
   * Creates a labelled button wired to the given click listener.
   */
  private static Button button(Context context, String text, android.view.View.OnClickListener listener)
  {
    Button button = new Button(context);
    button.setText(text);
    button.setOnClickListener(listener);
    return button;
  }

  /**
   * Asks the player for feedback (the level-clear rating prompt, after a low rating), on the UI
   * thread.
   */
  public static void ask()
  {
    ((Activity) PlatformUtilitiesAndroid.context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Built inside the runnable because Android dialogs must be created on the UI thread.
        // PlatformUtilitiesAndroid.context has to be an Activity for the cast in ask to succeed.
        new FeedBack(PlatformUtilitiesAndroid.context).show();
      }
    });
  }
}
