package com.taltavik.riextensions;

/**
 * Receives the result of a runtime permission request forwarded by ExtensionManager.
 */
public interface PermissionResultListener {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
