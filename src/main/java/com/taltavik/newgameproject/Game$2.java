/*
 * Background thread that connects to GPGS when the stored shouldConnectGPGS flag is true or
 * ExtensionManager.launchCount is below 4, stores that flag as false when the connect status is 3,
 * and then clears Game.isConnectingGpgs.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.gpgs.GPGS;

public final class Game$2 extends Thread {
    @Override
    public void run() {
        boolean shouldConnectGPGS = Boolean.parseBoolean(Storage.getString("shouldConnectGPGS", "true"));
        if (shouldConnectGPGS || ExtensionManager.launchCount < 4) {
            System.out.print("connecting. gpgs...................");

            int statusCode = GPGS.connect();
            System.out.print("status code is...................." + statusCode);
            if (statusCode == 3) {
                Storage.putString("shouldConnectGPGS", "false");
            }
        }
        Game.isConnectingGpgs = false;
    }
}
