package com.taltavik.riextensions.admanager.implementations;

/**
 * Told when the crash-saviour flags have been fetched into Utility.flags.
 */
public interface CrashSaviourListener {
    void onFlagsReceived();
}
