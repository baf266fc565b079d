package com.taltavik.riextensions.remoteConfig;

/**
 * Told each time the remote config values change state (loaded from the cache, offline, online,
 * refetched).
 */
public interface RemoteConfigListener {
    void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState state);
}
