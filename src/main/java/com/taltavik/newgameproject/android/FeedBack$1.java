/*
 * Sends the feedback form. It collects message, name and email into an encoded query string and
 * opens the resulting address through PlatformService. It then closes the dialog, lets the
 * level-clear screen exit and shows a thank-you dialog.
 */
package com.taltavik.newgameproject.android;

import android.net.Uri;
import android.view.View;

import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.PlatformService;

public class FeedBack$1
  implements View.OnClickListener
{
  public FeedBack dialog;

  public void onClick(View paramView)
  {
    String str1 = this.dialog.messageInput.getText().toString();
    String str2 = this.dialog.nameInput.getText().toString();
    String str3 = this.dialog.emailInput.getText().toString();
    // Uri.Builder encodes each value, so spaces or '&' in the message cannot break the query.
    Uri.Builder localBuilder = new Uri.Builder();
    localBuilder.appendQueryParameter("name", str2);
    localBuilder.appendQueryParameter("email", str3);
    localBuilder.appendQueryParameter("message", str1);
    // Only the encoded query part is used, appended after the '?'.
    PlatformService.openURL("https://www.feedback.example/misc/sendmail.php?" + localBuilder.build().getEncodedQuery());
    this.dialog.dismiss();
    ScreenLevelClear.markReadyToExit();
    PlatformService.showOkDialog("Alpha Guns 2", "Thank you for your feedback :) ");
  }
}
