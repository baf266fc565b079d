/*
 * A pooled debris particle spawned from a parent object, either pinned to a skeleton bone or
 * thrown with a random ground velocity plus a separate height axis that bounces under gravity.
 * activate prepares each reuse, update moves, bounces and fades it once per frame, and paint draws
 * it lifted by its height and scaled by the parent's scale times its debrisScale. It is flagged
 * for removal when its life timer finishes or its alpha reaches zero, and onDestroy returns it to
 * DebrisManager's pool.
 */
package debris;

import util.StringIds;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AutoScroll;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ObjectInfo;
import com.taltavik.platform.Bitmap;

import app.levelcache.LevelBundleCache;
import app.levelcache.LevelManifest;

public class Debris extends AnimatedGameObject {
    public Bitmap image;
    /**
     * Height on a separate axis above the ground point; paint subtracts it from the drawn y, while
     * position stays on the ground.
     */
    public float height = 0;
    public float verticalVelocity = 10;
    public int spinSpeed = 0;
    public Timer lifeTimer;

    public Debris() {
        super(651);
        this.initialize();
        lifeTimer = new Timer(5);
        image = DebrisManager.defaultImage;
    }

    /**
     * initialize is empty, so image is still null here and falls back to the barrel bitmap;
     * DebrisManager.spawn overwrites it anyway.
     */
    public Debris(ObjectInfo levelInfo) {
        super(651, levelInfo);
        lifeTimer = new Timer(5);
        this.initialize();
        if (image == null) {
            image = new Bitmap("Images/debris/barrel1.png");
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    public void initialize() {

    }

    /**
     * Resets a reused instance: clears the previous bone and removal flag and restores full alpha.
     * With a bone, update copies position and rotation from it each frame and the random
     * velocities below go unused.
     */
    public void activate(GameObject parent, Bone bone) {

        parentBone = null;

        this.setRemove(false);
        tintColor.a = 1;
        this.parent = parent;
        if (bone == null) {
            this.position.x = parent.position.x;
            this.position.y = parent.position.y;
        } else {
            parentBone = bone;
            this.position.x = bone.p();
            this.position.y = bone.q();
        }

        // Ground drift is drawn from -5 to 5 per axis, the upward launch from 2 to 8, and gravity
        // 0.5 pulls it back each update.
        velocity.x = StringIds.randomRange(-5, 5);
        velocity.y = StringIds.randomRange(-5, 5);

        height = 0;
        verticalVelocity = StringIds.randomRange(2, 8);
        gravity = 0.5f;

        spinSpeed = StringIds.randomRange(5, 10);
    }

    /**
     * Culling and bounds are delegated to parent, so the debris counts as visible exactly when its
     * parent does; parent must already be set by activate.
     */
    @Override
    public boolean shouldUpdateObject(Rect rectPos) {
        return parent.shouldUpdateObject(rectPos);
    }

    @Override
    public void animationEvent(int trackIndex, float textAlpha, String eventName) {

    }

    @Override
    public void applyAutoMoveYVelocity() {
        this.position.y -= AutoScroll.state.speed;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return parent.areObjectBoundsInsideRect(r);
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {
        super.onAwake();
        lifeTimer.start();
        tintColor.a = 1;
    }

    @Override
    public void onDestroy() {
        // Recycling also takes it out of DebrisManager's active queue, so the oldest-first reclaim
        // never hands out a destroyed instance.
        DebrisManager.recycle(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPos) {
        if (hide) {
            return;
        }
        // Drawn centered on position with the pivot at the image center; a parent debrisScale of 0
        // would shrink it to nothing, which spawn rules out.
        Bitmap.paintImage(polyBatch, image, position.x - (image.getWidth() / 2) - cameraPos.x, position.y - (image.getHeight() / 2) - height - cameraPos.y, image.getWidth() / 2, image.getHeight() / 2, rotation, parent.getScaleX() * parent.debrisScale, parent.getScaleY() * parent.debrisScale,
                (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255));
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

        if (lifeTimer.isFinished()) {
            lifeTimer.stop();
            this.setRemove(true);
        }
        // At 0.0033333334 per update, alpha falls from 1 to 0 in about 300 updates.
        tintColor.a -= 0.0033333334f;

        if (parentBone != null) {
            position.x = parentBone.p();
            position.y = parentBone.q();
            rotation = parentBone.m();
        } else {
            rotation += spinSpeed;

            position.x += (velocity.x);
            // In a level with a manifest but no cached bundle name, y follows the auto-scroll
            // speed instead of velocity.y.
            if (LevelManifest.hasManifest(LevelManager.getInstance().getCurrentLevel()) &&
                    LevelBundleCache.getCachedBundleName(LevelManager.getInstance().getCurrentLevel()) == null) {
                position.y -= (AutoScroll.state.speed);
            } else {
                position.y += velocity.y;
            }

            //Z Axis parabolic movement
            if (height > 0) {
                // Gravity applies only once airborne, so the first update from height 0 rises by
                // the full launch speed.
                verticalVelocity -= gravity;
            }
            height += verticalVelocity;

            // Bounce: the height is mirrored and spin and ground speeds shrink to 0.6 times minus
            // 0.7, clamped at zero with their sign kept. Example: landing at -6 gives 6*0.6-0.7 =
            // 2.9; a later landing at -3 gives 1.1; one at -1.5 gives 0.2, which is below 1, so
            // everything stops at rest.
            if (height < 0) {
                spinSpeed = (int) (spinSpeed * 0.6f - 0.7f);
                velocity.x = Math.signum(velocity.x) * Math.max(0f, Math.abs(velocity.x) * 0.6f - 0.7f);
                velocity.y = Math.signum(velocity.y) * Math.max(0f, Math.abs(velocity.y) * 0.6f - 0.7f);

                height = -height;
                if (verticalVelocity < 0) {
                    verticalVelocity = -verticalVelocity;
                    verticalVelocity *= 0.6f;
                    verticalVelocity -= 0.7;
                }

                if (verticalVelocity < 1) {
                    spinSpeed = 0;
                    velocity.x = velocity.y = height = verticalVelocity = 0;
                }
            }
        }
        if (this.tintColor.a <= 0) {
            this.setRemove(true);
        }
    }
}
