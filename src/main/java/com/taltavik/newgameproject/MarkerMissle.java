package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * One missile of the missile-strike power-up, pooled by MarkerMissileGenerator. It plays the
 * strike animation of the marker missile skeleton at the spot it was sent to, blows up there
 * when the animation ends (a player explosion hurting what it covers) and goes back to the pool.
 */
public class MarkerMissle extends GameObject {
    public static final int STRIKE_ANIM = PlatformService.hashString("strike");
    // The same damage the air strike deals to each enemy it reaches.
    public static final float DAMAGE = 50;
    public ExplosionFrame explosionFrame;

    public MarkerMissle() {
        super(113);
        explosionFrame = new ExplosionFrame();
    }

    public void reset() {
        rotation = 0;
        animation = new SkeletonAnimation(this, BitmapCacher.markerMissileSkeleton);
        animation.play(STRIKE_ANIM, false, 1);
        setRemoved(false);
    }

    public void setAngle(boolean isFlippedAngle, float angle) {
        rotation = isFlippedAngle ? 180 - angle : angle;
    }

    @Override
    public void handleEvent(int animationId) {
        explosionFrame.spawnWithOffset(position, animation.getWidth(), animation.getHeight(), "playerExplosion", DAMAGE, VFXData.fromEffectId(VFX.MISSILE_BLAST, 1), 1);
        SecondaryPowerUps.decrementAirstrikeCount();
        setRemoved(true);
    }

    @Override
    public void updateBody() {
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        animation.update();
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void onDestroy() {
        MarkerMissileGenerator.getInstance().recycle(this);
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
