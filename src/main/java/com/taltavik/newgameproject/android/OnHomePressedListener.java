package com.taltavik.newgameproject.android;

/**
 * Told by HomeWatcher when the system dialogs close for the home key or the recent-apps key.
 */
public interface OnHomePressedListener
{
  void onHomePressed();

  void onRecentAppsPressed();
}
