package com.taltavik.riextensions;

/**
 * Activity lifecycle calls that ExtensionManager forwards to its registered listeners.
 */
public interface LifeCycleEventListener {
    void onCreate(Object extra);

    void onResume(Object extra);

    void onPause(Object extra);

    void onDestroy(Object extra);

    void onActivityResult(int requestCode, int resultCode, Object data);

    void onStart();

    void onStop();

    default void onBackKey(Object extra) {
    }

    default void onExit(Object extra) {
    }
}
