/*
 * Draws a single lightning segment as a spine animation whose root bone is rotated and stretched
 * on each update so that it spans from one game object to another. init starts the animation,
 * damages the target's enemy at once and spawns the hit effect at the target. handleEvent removes
 * the bolt on its first call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * One bolt of a lightning chain: the boltId animation of the VFX skeleton, stretched from the
 * source to the target. It damages the target once when it is spawned, shows the hit effect there
 * and is done when its animation has played once. ChainLightiningManager updates and draws it.
 */
public class LightningBolt extends GameObject {
    public GameObject source;
    public GameObject target;
    public int chainIndex;

    public LightningBolt() {
        super(355);
    }

    /**
     * The animation is played without looping. Damage is applied only when the target carries an
     * enemy, and the source object is passed to applyDamage as the one dealing it.
     */
    public final void init(GameObject from, GameObject to, String boltId, VFXData vfxData, float damage, int chainIndex) {
        this.source = from;
        this.target = to;
        this.chainIndex = chainIndex;
        animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        animation.play(PlatformService.hashString(boltId), false, 1);
        setRemoved(false);
        // Called here so the bone is already aimed and stretched before the first draw.
        updateBody();
        if (to.enemy != null) {
            to.enemy.applyDamage(from, damage);
        }
        if (vfxData != null) {
            VFXData.createVFXAtPoint(vfxData, to.position, true, 1, 0, 1, false, to, true, null);
        }
    }

    @Override
    public void updateBody() {
        position.set(source.position);
        Point end = target.position;
        Bone root = animation.spineSkeleton.skeleton.getRootBone();
        // Turns the root bone to point along the vector from the source position to the target
        // position.
        root.setRotation(-Utility.atan2Degrees(end.x - position.x, end.y - position.y));
        float length = animation.spineSkeleton.skeleton.getData().getWidth();
        // Stretches the bolt's natural width to the gap between the two objects. For example, a
        // skeleton width of 200 and a distance of 300 give scaleX 1.5. A width of zero or less
        // keeps the scale at 1, so there is no division by zero.
        root.setScaleX(length > 0 ? Utility.distance(position.x, position.y, end.x, end.y) / length : 1);
        animation.update();
    }

    @Override
    public void handleEvent(int animationId) {
        setRemoved(true);
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void postUpdate() {
        source = null;
        target = null;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTick() {
    }
}
