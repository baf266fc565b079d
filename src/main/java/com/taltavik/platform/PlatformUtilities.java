/*
 * Contract for a platform-specific backend. PlatformService reaches it through
 * GameGDX.game.platform for the device id, error logging, volume, clear2 and resolution changes.
 * Sound uses getStoredInt to read a clip's duration by its path, and treats a thrown exception as
 * an unknown duration.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

public interface PlatformUtilities {

    boolean isSupported();

    void onResume();

    String getPlatformName();

    void logMessage(int level, String message);

    String getDeviceId();

    void logError(String message, Throwable throwable);

    void startService();

    void stopService();

    void flush();

    float getVolume();

    void clear2();

    int getStoredInt(String key) throws Exception;

    void storeObject(Object object, String key);

    Object getPreference(String key);

    void saveData(Object data);

    String getLanguage();

    void onPause();

    void onDispose();

    boolean sendRequest(String url, ArrayList<com.badlogic.gdx.files.FileHandle> parameters, boolean async);

    Array<Runnable> getRunnableQueue();

    void setResolution(int width, int height);


}
