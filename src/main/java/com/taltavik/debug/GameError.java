/*
 * Reports an error message at a chosen level: 0 calls an empty handler, 1 shows an OK dialog, 3
 * shows an on-screen debug message, and 2 or any other value prints it. After the switch the
 * message is always printed again, so levels 2 and above print it twice. report uses level 1.
 */
package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

public class GameError {
    public static void report(String message) {
        GameError.reportWithLevel(message, 1);
    }

    public static void reportWithLevel(String message, int level) {
        switch (level) {
            case 0:
                handleSilent(message);
                break;
            case 1:
                PlatformService.showOkDialog("GAME ERROR", message);
                break;
            case 2:
                Debug.print(message);
                break;
            case 3:
                DebugScreenDisplay.showMessage(message, 100000);
                break;
            default:
                Debug.print(message);
                break;
        }

        Debug.print(message); //always log error messages

    }

    public static void handleSilent(String message) {
    }
}
