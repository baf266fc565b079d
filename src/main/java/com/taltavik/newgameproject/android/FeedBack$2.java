/*
 * Closes the feedback dialog without sending anything, while still letting the level-clear screen
 * exit.
 */
package com.taltavik.newgameproject.android;

import android.view.View;

import com.taltavik.newgameproject.screens.ScreenLevelClear;

public class FeedBack$2
  implements View.OnClickListener
{
  public FeedBack dialog;

  public void onClick(View paramView)
  {
    ScreenLevelClear.markReadyToExit();
    this.dialog.dismiss();
  }
}
