package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineEventData;

/**
 * The shared, loaded parts of one Spine skeleton: the atlas and skeleton data read from a folder
 * holding skeleton.atlas and skeleton.skel (or skeleton.json). SpineSkeletons are built from it.
 * soundIds stays null unless a loader sets it (SpineSkeleton then plays no sounds); eventData, the
 * per-event data that entities look their events up in, is empty unless a loader fills it.
 */
public class SkeletonResources {

    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public String path;
    public String skeletonPath;
    public DictionaryKeyValue<Integer, int[]> soundIds;
    public DictionaryKeyValue<Float, SpineEventData> eventData = new DictionaryKeyValue<>();

    public SkeletonResources() {
    }

    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
    }

    public SkeletonResources(String path, float scale) {
        this(path, scale, !AssetsBundleManager.getBundleFile(folder(path) + "skeleton.skel").exists());
    }

    public SkeletonResources(String path, float scale, boolean json) {
        this.path = path;
        skeletonPath = path;
        String folder = folder(path);
        atlas = Bitmap.loadAtlas(folder + "skeleton.atlas");
        if (json) {
            SkeletonJson reader = new SkeletonJson(atlas);
            reader.setScale(scale);
            skeletonData = reader.readSkeletonData(AssetsBundleManager.getBundleFile(folder + "skeleton.json"));
        } else {
            SkeletonBinary reader = new SkeletonBinary(atlas);
            reader.setScale(scale);
            skeletonData = reader.readSkeletonData(AssetsBundleManager.getBundleFile(folder + "skeleton.skel"));
        }
    }

    private static String folder(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
    }
}
