/*
 * Keeps the PlayFab session that other threads read. initialize clears loggedIn and calls
 * PlayFabRemoteConfigUtility.initAfterPlayFabLogin. connect then waits for the device-id login
 * result, stores the session ticket and reports success or failure to InitTracker. The push token
 * is only stored here.
 */
package com.taltavik.riextensions.playfab;

import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.ContentManagement.PlayFabRemoteConfigUtility;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import external.playfab.ApiResult;
import external.playfab.PlayFabApi;

/**
 * The PlayFab session: logs in with the device id; the remote config and receipt checks wait for
 * it.
 */
public class PlayFabManager {
    /**
     * Marked volatile so that a login finished on one thread is seen by isLoggedIn on any other.
     */
    public static volatile boolean loggedIn = false;
    public static String sessionTicket;
    public static String pushToken;

    public static void initialize() {
        loggedIn = false;
        PlayFabRemoteConfigUtility.initAfterPlayFabLogin();
    }

    public static void connect() {
        ApiResult<String> result = PlayFabApi.loginWithAndroidDeviceId(Utility.getAndroidId());
        // A non-null error means failure; sessionTicket and loggedIn then keep their earlier
        // values.
        if (result.error == null) {
            sessionTicket = result.result;
            loggedIn = true;
            InitTracker.markInitialized("PlayFabManager");
        } else {
            Debug.log("<<PlayFab>> login failed: " + result.error.errorType + ", " + result.error.message);
            InitTracker.markFailed("PlayFabManager");
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }
}
