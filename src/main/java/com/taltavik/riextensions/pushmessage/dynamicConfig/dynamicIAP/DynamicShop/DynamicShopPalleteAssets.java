package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

/**
 * The downloaded Spine files of the dynamic shop palette.
 */
public class DynamicShopPalleteAssets {
    public File atlasFile;
    public File pngFile;
    public File jsonFile;
    public File skelFile;
}
