/*
 * Keeps key-value strings in two libGDX Preferences stores. The shared store is registered with
 * the cloud sync manager; the local store holds the keys listed in localKeys. Reads check
 * pendingWrites first, then the store that owns the key. Local writes and all removals flush at
 * once; shared writes flush at once only when logging is off, and otherwise stay pending until
 * flush. init must run before any read or write, since both stores and localKeys start null.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.cloudstore.CloudSyncManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;

public class Storage {
    public static Preferences storage;   //内置storage
    public static Preferences localStorage; //本地存储
    /**
     * Shared-store values written while logging is enabled and not yet flushed; getString returns
     * these first.
     */
    public static HashMap<String, String> pendingWrites = new HashMap<>();
    public static java.util.HashSet<String> localKeys;

    /**
     * 清空挂起的key，value并将存储持久化
     */
    public static void flush() {
        // pendingWrites is cleared even when storage is null, but GameGDX.hasPendingWrites resets
        // only after a real flush.
        pendingWrites.clear(); // 清空挂起状态的key，value
        if (storage != null) {
            storage.flush(); // 进行flush操作 -- 将内存中所有的数据在文件持久化 （同步到文件）
            GameGDX.hasPendingWrites = false;
        }
    }

    /**
     * 获取所有的key，value
     *
     * @return allKeyValue
     */
    public static Map<String, String> getAll() {
        // Stays null if get() throws, including when storage is null; the map is cast without
        // checking its values.
        Map<String, ?> _storage = null;
        try {
            _storage = storage.get();
        } catch (Exception e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
        return (Map<String, String>) _storage;
    }

    public static void init() {
        localKeys = new java.util.HashSet<>();
        // Spaces in the game name become underscores; the local store adds a "_local" suffix to
        // the same name.
        String gameName = "RoadMayhem".replace(" ", "_");
        // 获取字段 ：共享存储
        storage = Gdx.app.getPreferences("com.taltavik." + gameName);
        // 获取字段 ：本地存储
        localStorage = Gdx.app.getPreferences("com.taltavik." + gameName + "_local");
        // 加入 存储到云端的管理系统
        CloudSyncManager.register(storage);
    }

    public static String getString(String key, String defaultValue) {
        if (pendingWrites.containsKey(key)) {
            return pendingWrites.get(key);
        }

        // A key in localKeys is read only from the local store, never from the shared one.
        if (localKeys.contains(key)) {
            return localStorage.getString(key, defaultValue);
        }
        return storage.getString(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void save(String key, String value) {
        putString(key, value);
    }

    public static void remove(String key) {
        PlatformService.isAndroid();
        // The pending value is dropped too, so a later getString falls through to the stores.
        pendingWrites.remove(key);
        if (localKeys.contains(key)) {
            localStorage.remove(key);
            localStorage.flush();
        } else {
            storage.remove(key);
            storage.flush();
        }
    }

    public static void putString(String key, String value) {
        if (PlatformService.isAndroid() && Game.isInterstitialPending) {
        }

        if (localKeys.contains(key)) {
            localStorage.putString(key, value);
            localStorage.flush();
        } else {
            storage.putString(key, value);
            // With logging enabled, the value also goes into pendingWrites and waits for flush.
            if (!Game.isLoggingEnabled) storage.flush();
            else {
                pendingWrites.put(key, value);
                GameGDX.hasPendingWrites = true;
            }
        }
    }
}
