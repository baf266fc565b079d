package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;

/**
 * The offer wall is a web page (ExtensionManager.offerWallUrl, "NA" when the backend never sent
 * one) shown in ServerSideAdWebViewActivity.
 */
public class OfferWall {
    public static boolean available = false;

    public static void initialize() {
        available = ExtensionManager.offerWallUrl != null && !ExtensionManager.offerWallUrl.equals("NA");
        Debug.log("OfferWall available " + available);
    }
}
