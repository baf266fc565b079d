package com.taltavik.riextensions.pushmessage;

/**
 * Asked to close the app when a server message carries an "exit" action.
 */
public interface PushMessageExitListener {
    void onExit();
}
