package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * Blasts an enemy sets off along its "formation" bone: each spine event names an animation of
 * the formation skeleton, played once at the bone as an effect that follows it.
 */
public class FormationBlasts {

    public Bone bone;
    public SkeletonResources skeleton;
    public Enemy owner;
    public ArrayList<VFX> blasts = new ArrayList<>();

    public FormationBlasts(Bone bone, SkeletonResources skeleton, Enemy owner) {
        this.bone = bone;
        this.skeleton = skeleton;
        this.owner = owner;
    }

    public void triggerBlast(String animationName) {
        VFX blast = new VFX();
        blast.init(skeleton, PlatformService.hashString(animationName), bone.getWorldX(), bone.getWorldY(), false, 1,
                bone.getWorldRotationX(), 1, false, 1, 1, 1, 1, bone, owner, false);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), blast, null);
        blasts.add(blast);
    }

    /**
     * Forgets the blasts that have played out.
     */
    public void update() {
        for (int i = blasts.size() - 1; i >= 0; i--) {
            if (blasts.get(i).isRemovedFlag()) {
                blasts.remove(i);
            }
        }
    }
}
