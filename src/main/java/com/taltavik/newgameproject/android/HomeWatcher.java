/*
 * Detects Home and Recent Apps presses by receiving the system broadcast sent when system dialogs
 * close and reading its "reason" extra. setListener must run before startListening, because it
 * creates the receiver. Without it, both start and stop do nothing. stopListening swallows
 * failures such as unregistering a receiver that was never registered.
 */
package com.taltavik.newgameproject.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.taltavik.newgameproject.Game;

public class HomeWatcher
{
  public Context context;
  public IntentFilter filter;
  public OnHomePressedListener listener;
  public InnerRecevier receiver;

  public HomeWatcher(Context paramContext)
  {
    this.context = paramContext;
    this.filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
  }

  /**
   * Creates the receiver that startListening registers and stopListening removes.
   */
  public void setListener(OnHomePressedListener paramOnHomePressedListener)
  {
    this.listener = paramOnHomePressedListener;
    this.receiver = new InnerRecevier();
  }

  public void startListening()
  {
    if (this.receiver != null)
      this.context.registerReceiver(this.receiver, this.filter);
  }

  public void stopListening()
  {
    try
    {
      if (this.receiver != null)
        this.context.unregisterReceiver(this.receiver);
    }
    catch (Throwable localThrowable)
    {
      if (Game.isDebugLogging)
        localThrowable.printStackTrace();
    }
  }

  public class InnerRecevier extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str = paramIntent.getAction();
      if (str.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
      {
        // "homekey" and "recentapps" trigger the listener. Other reasons are only logged, and
        // broadcasts without a reason are ignored.
        String reason = paramIntent.getStringExtra("reason");
        if (reason != null)
        {
          // Every closing that carries a reason is logged at error level, whatever the debug flag
          // is.
          Log.e("hg", "action:" + str + ",reason:" + reason);
          if (HomeWatcher.this.listener != null)
            if (reason.equals("homekey"))
              HomeWatcher.this.listener.onHomePressed();
            else if (reason.equals("recentapps"))
              HomeWatcher.this.listener.onRecentAppsPressed();
        }
      }
    }
  }
}
