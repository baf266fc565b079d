/*
 * A parachute that falls under gravity, using map attributes or a shared CSV config. While it has
 * no children, it snaps and rotates to the ground polygon beneath its bottom edge each frame. Once
 * it is grounded with a non-null children list, it plays DESCEND. In any state other than
 * STRAIGHT, it is shifted against the camera follower's velocity to offset scrolling. It removes
 * itself when GROUND or DESCEND completes. The config is static and shared, and _deallocateStatic
 * disposes it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.newgameproject.Constants.ParachuteStates;
import com.taltavik.platform.DictionaryKeyValue;

public class Parachute extends GameObject {
    public static ConfigrationAttributes sharedConfig;
    public static Bitmap sharedBitmap;

    public boolean deallocating = false;

    public Parachute(EntityMapInfo Args) {
        super(111, Args);
        loadConfig();
        BitmapCacher.loadParachute();
        loadProperties(Args.attributes);
        initAnimation();
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    private void loadProperties(DictionaryKeyValue<String, String> properties) {
        // The "gravity" attribute, or the config's gravity, is stored in offsetX.
        // "maxDownwardVelocity" is stored in offsetY the same way.
        offsetX = properties.containsKey("gravity") ? Float.parseFloat((String) properties.get("gravity")) : sharedConfig.gravity;
        offsetY = properties.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) properties.get("maxDownwardVelocity")) : sharedConfig.maxDownwardVelocity;
    }

    /**
     * Probes the ground under the object's bottom edge (position.y + height / 2). The surface
     * points come in pairs: a y value at even indices and an angle at the following odd index.
     */
    public static void alignToGround(GameObject object) {
        float x = object.position.x;
        // Probes at the bottom edge, half the collision height below the centre.
        float y = object.position.y + object.collision.getHeight() / 2;

        CollisionPoly s = PolygonMap.getInstance().findColliderAt(x, y);
        if (s != null) {
            float[] points = s.intersectionsAlongX(x);
            int closestIndex = 0;
            // Starts with the first y value as the closest surface.
            float closestDistance = Math.abs(object.position.y - points[0]);

            // Stepping by 2 visits only y values. Example: points [100,0,250,30] with position.y
            // 240 gives distances 140 and 10, so closestIndex is 2 and the angle is 30.
            for (int i = 2; i < points.length; i += 2) {
                float currentDistance = Math.abs(object.position.y - points[i]);
                if (currentDistance < closestDistance) {
                    closestDistance = currentDistance;
                    closestIndex = i;
                }
            }

            float r = points[closestIndex + 1];
            // An angle of 90 is treated as flat ground.
            if (r == 90) r = 0;
            r *= -object.levelTier;
            // Keeps the turn under 180 degrees. Example: rotation 170 with r -170 gives a
            // difference of 340, so r becomes 190, and the 0.4 lerp then gives 178.
            if (object.rotation - r > 180) r += 360;
            else if (r - object.rotation > 180) r -= 360;
            object.rotation = Utility.lerp(object.rotation, r, 0.4f);
            // Places the bottom edge on the surface, with the result rounded up to a whole unit.
            object.position.y = (float) Math.ceil(points[closestIndex] - object.collision.getHeight() / 2);
            object.isGrounded = true;
        } else {
            object.isGrounded = false;
        }
    }

    private void compensateScroll() {

        if (SimpleObject.getCameraFollower() != null) {

            // Subtracting the follower's velocity, scaled by skeletonSpeed, offsets camera
            // scrolling.
            position.x -= SimpleObject.getCameraFollower().velocity.x * skeletonSpeed;
            position.y -= SimpleObject.getCameraFollower().velocity.y * skeletonSpeed;
        }
    }

    public void loadConfig() {
        if (sharedConfig != null) {
            return;
        }

        String configPath = "Configs/GameObjects/parachute.csv";

        sharedConfig = new ConfigrationAttributes(configPath);
    }

    public void playLand() {
        animation.playAnimation(ParachuteStates.GROUND, false, 1);
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onTick() {
    }

    @Override
    public void handleEvent(int trackIndex) {
        if ((trackIndex == ParachuteStates.GROUND) || (trackIndex == ParachuteStates.DESCEND)) {
            setRemoved(true);
        }
    }

    @Override
    public void deallocate() {
        // The bitmap is static, so deallocating any instance disposes it for all of them.
        if (sharedBitmap != null) sharedBitmap.dispose();
        sharedBitmap = null;
    }

    @Override
    public void release2() {
        if (deallocating)
            return;
        deallocating = true;
        super.release2();
        deallocating = false;
    }

    @Override
    public void postUpdate() {

    }

    public void initAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.parachuteSkeleton);
        animation.playAnimation(ParachuteStates.STRAIGHT, false, -1);

        // The map attribute "useBoxCollision" chooses an axis-aligned box instead of the
        // skeleton's own collision shape. The default is false.
        if (Boolean.parseBoolean(mapInfo.attributes.getOrDefault("useBoxCollision", "false"))) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        }

        animation.update();
        animation.update();

    }

    public final void playOpenAnimation() {
        animation.playAnimation(ParachuteStates.DESCEND, false, 1);
    }

    @Override
    public boolean canInteractWith(GameObject collidingObject) {
        return false;
    }

    @Override
    public void drawBody(PolygonSpriteBatch polyBatch, Point cameraPos) {
        SpineSkeleton.drawSkeleton(polyBatch, animation.spineSkeleton.skeleton, cameraPos);
        // The tint is set after drawing, so it affects the skeleton's next draw.
        if (boundingBox != null) animation.spineSkeleton.skeleton.setColor(boundingBox);

        if (collision != null) collision.debugDraw(polyBatch, cameraPos);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void updateBody() {
        GameObjectUtils.applyGravity(this);
        // Ground alignment and collision updates happen only while the parachute carries no
        // children.
        if (children == null || children.size() == 0) {
            alignToGround(this);
        }
        // A grounded parachute that has a children list switches to DESCEND, whose completion
        // removes it.
        if (children != null && isGrounded) {
            playOpenAnimation();
        }

        if (animation.animationId != ParachuteStates.STRAIGHT) {
            compensateScroll();
        }
        animation.update();
        if (children == null || children.size() == 0) {
            collision.updateBounds();
        }
    }

    @Override
    public void updateBounds() {
        left = position.x - animation.getWidth() * getScaleX() / 2;
        right = position.x + animation.getWidth() * getScaleX() / 2;
        bottom = position.y + animation.getHeight() * getScaleY() / 2;
        // The box extends half a height below the centre but four heights above it. Example:
        // height 50 at scale 1 gives a bottom of y+25 and a top of y-200.
        top = position.y - animation.getHeight() * getScaleY() * 4;
    }

}
