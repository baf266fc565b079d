package com.taltavik.gamemanager;

/**
 * Told when a queued message has run its time.
 */
public interface MessageListener {

    void onComplete();
}
