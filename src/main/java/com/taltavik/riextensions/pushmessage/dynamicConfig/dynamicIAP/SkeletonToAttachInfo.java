/*
 * Describes an extra skeleton animation to attach at a bone. The constructor reads the scale,
 * placement bone and animation name from a JSON block and, when "files" is present, fetches those
 * files at once into a folder under DynamicIAPManager.directoryPath, inside groupName when one is
 * set. After downloadFiles finishes, atlasFile, skeletonJsonFile and skeletonBinaryFile point at
 * fixed skeleton.* names in that folder; if it returns early they stay null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkeletonToAttachInfo {
    public String groupName;

    /**
     * groupName and folderName are assigned first because downloadFiles, called at the end, builds
     * its paths from them.
     */
    public SkeletonToAttachInfo(String groupName, String folderName, JSONObject animData) {
        try {
            this.groupName = groupName;
            this.folderName = folderName;

            if (animData.has("import_scale")) {
                importScale = Float.parseFloat(animData.getString("import_scale"));
            }

            // "scale" is read after "import_scale" and writes the same importScale field, so
            // "scale" wins when both are present: import_scale "0.5" with scale "2" gives
            // importScale 2.
            if (animData.has("scale")) {
                importScale = Float.parseFloat(animData.getString("scale"));
            }

            if (animData.has("placementBone")) {
                placementBone = animData.getString("placementBone");
            }
            if (animData.has("animToSet")) {
                animationToSet = animData.getString("animToSet");
            }
            if (animData.has("files")) {
                JSONArray files = animData.getJSONArray("files");
                // Files are fetched on the calling thread, inside the constructor.
                downloadFiles(files);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String placementBone;
    public String animationToSet;
    public String folderName;
    public File atlasFile, skeletonJsonFile, skeletonBinaryFile;
    public float importScale = 1f;
    public float scale = 1f;

    public final void downloadFiles(JSONArray files) {
        try {
            for (int i = 0; i < files.length(); i++) {

                String file = files.getString(i);
                String fileName = file.substring(file.lastIndexOf('/') + 1);
                String targetPath;
                // With group "g", folder "coin" and file "x/skeleton.json" the target is
                // directoryPath/g/coin/skeleton.json; without a group it is
                // directoryPath/coin/skeleton.json.
                if (groupName == null || groupName.equals("") || groupName.equals("null")) {
                    targetPath = DynamicIAPManager.directoryPath + "/" + folderName + "/" + fileName;
                } else {
                    targetPath = DynamicIAPManager.directoryPath + "/" + groupName + "/" + folderName + "/" + fileName;
                }
                // A target outside directoryPath ends the method, which skips the remaining files
                // and leaves the File fields unset.
                if (!isWithinDirectory(DynamicIAPManager.directoryPath + "/", targetPath)) {
                    DynamicIAPManager.log("Invalid target path for file " + file);
                    return;
                }
                File f = new File(targetPath);
                // Existing files are reused. "assets/" paths are copied from the app package and
                // others are downloaded; any failure aborts in the same way.
                if (!f.exists()) {
                    if (file.startsWith("assets/")) {
                        if (!Utility.copyFileFromAssets2(file, targetPath)) {
                            DynamicIAPManager.log("Failed to copy file " + file);
                            return;
                        }
                    } else if (!Utility.downloadFile(file, targetPath)) {
                        DynamicIAPManager.log("Failed to download file " + file);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String folderPath = (groupName == null || groupName.equals("") || groupName.equals("null"))
                ? DynamicIAPManager.directoryPath + "/" + folderName
                : DynamicIAPManager.directoryPath + "/" + groupName + "/" + folderName;
        // java.io.File collapses the doubled separator, so this is folderPath/skeleton.atlas.
        atlasFile = new File(folderPath + "//skeleton.atlas");
        File f2 = new File(folderPath + "//skeleton.png");
        skeletonJsonFile = new File(folderPath + "//skeleton.json");
        skeletonBinaryFile = new File(folderPath + "//skeleton.skel");
    }

    /**
     * The same canonical-prefix check as in DynamicSubProduct: the appended separator stops
     * sibling directories that share a name prefix from passing, and an IOException counts as
     * outside.
     */
    private static boolean isWithinDirectory(String basePath, String targetPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(targetPath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
