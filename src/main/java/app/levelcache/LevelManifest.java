/*
 * Holds one level's manifest JSON, read from that level's asset bundle, in a static field shared
 * by all callers, with a check and a getter around it.
 */
package app.levelcache;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import app.wellaro.AssetBundleManager;

public class LevelManifest {
    public static JsonValue manifest;
    public static JsonValue getManifest() {
        return manifest;
    }

    /**
     * Only checks that some manifest is loaded and that the level has a bundle name; it does not
     * check which level the loaded manifest came from.
     */
    public static boolean hasManifest(int levelID) {
        return  (manifest!=null && LevelBundleCache.getBundleNameForLevel(levelID)!=null);
    }

    /**
     * If the bundle has no manifest.json, or reading it throws, the previously loaded manifest
     * stays in place.
     */
    public static void loadManifest(int levelID) {
        try {
            if(!AssetBundleManager.existsInBundles(LevelBundleCache.getBundleNameForLevel(levelID) + "/manifest.json")){
                return;
            }
            manifest = new JsonReader().parse(AssetBundleManager.getBundleFile(LevelBundleCache.getBundleNameForLevel(levelID) + "/manifest.json"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
