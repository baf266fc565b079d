/*
 * Caches the Spine bones named in a comma-separated list, keyed by that list string, then spawns
 * one debris piece per cached bone at the bone's world position, scale and rotation with a random
 * velocity. registerDebris must be called with a string before spawnDebris uses the same string.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

public class DebrisManager {
    public DictionaryKeyValue<String, Bone[]> debrisMap = new DictionaryKeyValue<>();
    public BulletData bulletData ;

    public DebrisManager() {
        Debris.initialize();
         bulletData = new BulletData();
    }

    public void registerDebris(String path, Animation animation) {
        String[] boneNames = Utility.splitByDelimiter(path, ",");
        // isFullBoneList always returns true, so every split name is looked up and the halved
        // count is never used.
        int numDebrisPaths = isFullBoneList() ? boneNames.length : boneNames.length / 2;

        Bone[] bones = new Bone[numDebrisPaths];

        for (int boneCounter = 0; boneCounter < numDebrisPaths; boneCounter++) {
            bones[boneCounter] = animation.spineSkeleton.skeleton.findBone(boneNames[boneCounter]);
        }

        debrisMap.put(path, bones);
    }

    public final boolean isFullBoneList(){
        return true;
    }

    public void spawnDebris(String imagePath, Animation animation) {
        Bone[] bones = debrisMap.get(imagePath);
        for (Bone bone : bones) {
            // The image path is the skeleton path with "skeleton" replaced by "debris/", plus the
            // attachment name of the slot named like the bone; for example, "enemy/skeleton" and
            // "arm" give "enemy/debris/arm".
            String path  = animation.spineSkeleton.skeletonPath.replace("skeleton","debris/")  + animation.spineSkeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();
            bulletData.setBasicParams(bone.getWorldX(), bone.getWorldY(), randomVelocity(), randomVelocity(), bone.getScaleX(), bone.getScaleY(), bone.getWorldRotationX());
            Debris.spawn(path, bulletData);
        }
    }

    public float randomVelocity() {
        // Returns a whole number between -3 and 3, so each axis gets an integral speed.
        return PlatformService.randomIntInRange(-3, 3);
    }
}
