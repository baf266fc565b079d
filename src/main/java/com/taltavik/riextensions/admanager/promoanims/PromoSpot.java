/*
 * Holds the settings of one promo spot and fetches its files. The constructor copies the given
 * placement, transform, ad-bone and button values and derives posX/posY from the current
 * game-screen size, so a spot built before that size is known gets wrong pixel positions.
 * loadFiles fills url, atlasPath, jsonPath or binaryPath and nativeUrl by downloading into the
 * activity's files directory, and needs fileId set first because the folder and the matching
 * entries both come from it.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place in the game where a promo can show (menu, level_select, ...): its animation or web
 * page, placement, ad slot and button settings. x/y are fractions of the game screen, posX/posY
 * the same point in game pixels.
 */
public class PromoSpot {

    public enum AdType {
        PROMO_ANIM,
        WEB_VIEW,
        TRANSPARENT_WEB_VIEW,
    }

    public enum SkeletonType {
        JSON,
        BINARY,
    }

    public String name;
    public String key;
    public String ssKey;
    public String animation;
    public String fileId;
    public String url;
    public String nativeUrl;
    public String promoUrl;
    public String nativeAdClass = "";
    public String adBone;
    public String buttonBone;
    public String boneName;
    public String overlayBoneName;
    public String closeButton;
    public String closeBoxName;
    public String videoAnimation;
    public String atlasPath;
    public String jsonPath;
    public String binaryPath;
    public JSONArray actions;
    public DictionaryKeyValue echoExtensions = new DictionaryKeyValue();
    public DictionaryKeyValue buttonParams = new DictionaryKeyValue();
    public AdType adType = AdType.PROMO_ANIM;
    public SkeletonType skeletonType;
    /**
     * In this multi-name declaration the initializer binds only to importScale; the other five
     * floats start at 0 and get their values from the constructor.
     */
    public float x, y, posX, posY, scaleX, scaleY, importScale = 1;
    public float skeletonScale = 1, skeletonScaleX = 1, skeletonScaleY = 1;
    public int rotation, adWidth, adHeight, adBoneRotation, adLoops;
    public int buttonWidth, buttonHeight, overlayWidth, overlayHeight;
    public boolean isNativeAd, useNativeAd, isTransparentWebView, ready;

    public PromoSpot(String name, boolean isNativeAd, String animation, float x, float y, int rotation, float scaleX, float scaleY,
                     String adBone, int adWidth, int adHeight, int adBoneRotation, int adLoops, int buttonWidth, JSONArray actions) {
        this.name = name;
        this.key = name;
        this.ssKey = name;
        this.boneName = name;
        this.closeBoxName = "boundingbox2";
        this.isNativeAd = isNativeAd;
        this.animation = animation;
        this.x = x;
        this.y = y;
        // Fractions become game pixels: x 0.5 on a game screen 1280 wide gives posX 640.
        this.posX = x * Utility.getGameScreenWidth();
        this.posY = y * Utility.getGameScreenHeight();
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.adBone = adBone;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adBoneRotation = adBoneRotation;
        this.adLoops = adLoops;
        this.buttonWidth = buttonWidth;
        this.actions = actions;
    }

    /**
     * Downloads the files of this spot's file id ({"id", "url"} entries) into the promo cache and
     * takes the atlas, skeleton (.json or .skel) and page (.html) among them. The native-ad page is
     * the echo extension whose key names a nativeAd. False when a download fails.
     */
    public boolean loadFiles(JSONArray files, String type, DictionaryKeyValue echoArray) throws JSONException {
        // One folder per file id under the app's files directory, promoAnim/<fileId>; mkdirs
        // leaves a folder that already exists as it is.
        File dir = new File(((Context) ExtensionManager.activity).getFilesDir(), "promoAnim/" + fileId);
        dir.mkdirs();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            // An entry with no "id" is taken for every spot, while one with a different id is
            // skipped.
            if (file.has("id") && !file.getString("id").equals(fileId)) {
                continue;
            }
            String fileUrl = file.getString("url");
            // Pages, and every entry when the type is web_view or popUp, are not downloaded: only
            // the URL is kept, and a later such entry replaces an earlier one.
            if (fileUrl.endsWith(".html") || "web_view".equals(type) || "popUp".equals(type)) {
                url = fileUrl;
                continue;
            }
            // The local file is named after the URL's last path segment, so ".../anim/hero.atlas"
            // becomes promoAnim/<fileId>/hero.atlas; a URL with no slash gives lastIndexOf -1, so
            // its whole text is used.
            String path = new File(dir, fileUrl.substring(fileUrl.lastIndexOf('/') + 1)).getPath();
            if (!Utility.downloadFile(fileUrl, path)) {
                // Returns at the first failed download; paths set by earlier entries stay set.
                return false;
            }
            if (path.endsWith(".atlas")) {
                atlasPath = path;
            } else if (path.endsWith(".json")) {
                jsonPath = path;
                skeletonType = SkeletonType.JSON;
            } else if (path.endsWith(".skel")) {
                binaryPath = path;
                skeletonType = SkeletonType.BINARY;
            }
        }
        // When several echo keys contain "nativeAd", the one visited last sets nativeUrl.
        for (Object echoKey : echoArray.keys()) {
            if (((String) echoKey).contains("nativeAd")) {
                nativeUrl = (String) echoArray.get(echoKey);
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return name + " (" + animation + ", " + adType + ", " + x + "," + y + ")";
    }
}
