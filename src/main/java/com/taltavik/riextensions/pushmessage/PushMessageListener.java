package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Receives the extras of the push notification the app was opened from.
 */
public interface PushMessageListener {
    void onPushMessage(DictionaryKeyValue data);
}
