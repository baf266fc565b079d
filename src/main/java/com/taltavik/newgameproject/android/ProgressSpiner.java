/*
 * Builds an indeterminate ProgressBar that starts invisible, and replaces the static layoutParams
 * with new wrap-content parameters on each create call.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The native loading spinner. setResolution moves it through the margins of layoutParams.
 */
public class ProgressSpiner
{
  public static RelativeLayout.LayoutParams layoutParams;

  public static View create(Context context)
  {
    // Each call overwrites the static field, so only the parameters from the latest create are
    // kept.
    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    ProgressBar spinner = new ProgressBar(context);
    spinner.setIndeterminate(true);
    spinner.setVisibility(View.INVISIBLE);
    return spinner;
  }
}
