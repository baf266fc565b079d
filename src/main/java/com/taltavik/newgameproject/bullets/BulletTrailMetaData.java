package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;

/**
 * Settings a BitmapTrail is set up from: the trail image name, its segment count, the bone it
 * follows (null follows the owner), its width and alpha, and the minimum move between recorded
 * points (0 records every frame).
 */
public class BulletTrailMetaData {
    public String trailName;
    public int segmentCount;
    public Bone positionSource;
    public int width;
    public int alpha;
    public int minDistance;

    public BulletTrailMetaData(String trailName, int segmentCount, Bone positionSource, int width, int alpha) {
        set(trailName, segmentCount, positionSource, width, alpha);
    }

    public BulletTrailMetaData(String trailName, int segmentCount, Bone positionSource, int width, int alpha, int minDistance) {
        set(trailName, segmentCount, positionSource, width, alpha);
        this.minDistance = minDistance;
    }

    public void set(String trailName, int segmentCount, Bone positionSource, int width, int alpha) {
        this.trailName = trailName;
        this.segmentCount = segmentCount;
        this.positionSource = positionSource;
        this.width = width;
        this.alpha = alpha;
    }

    public void deallocate() {
        trailName = null;
        positionSource = null;
    }
}
