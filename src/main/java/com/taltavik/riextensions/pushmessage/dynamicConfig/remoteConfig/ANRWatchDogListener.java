package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.github.anrwatchdog.ANRError;

/**
 * Told by ExtensionManager's ANR watchdog when the main thread hangs, and once when a hang reaches
 * the configured timeout.
 */
public interface ANRWatchDogListener {
    void onAnrDetected(ANRError error);

    void onAnrTimeout(long interval);
}
