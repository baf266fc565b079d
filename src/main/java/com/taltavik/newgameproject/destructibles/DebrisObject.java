/*
 * A pooled debris sprite that either stays pinned to a parent skeleton bone or flies off with spin
 * and a simulated hop above a ground plane. spawnAt places it at the parent or bone and randomises
 * its speed, hop and spin. updateBody then moves it, fades its alpha, and removes it when
 * lifeTimer fires or alpha reaches zero; postUpdate then hands it back to DebrisPool. Visibility
 * and draw scale come from the parent entity, so parent must be set before these run.
 */
package com.taltavik.newgameproject.destructibles;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

public class DebrisObject extends GameObject {
    public Timer lifeTimer;
    public float bounceOffset; //Internal use only: offset of sprite from z=0 plane
    /**
     * This is the per-update change of bounceOffset; offsetX is subtracted from it as gravity
     * while the sprite is above the plane.
     */
    public float bounceVelocity;
    public int rotationSpeed;
    public Bitmap image;

    public DebrisObject() {
        super(651);
        bounceOffset = 0;
        bounceVelocity = 10;
        rotationSpeed = 0;
        initState();

        lifeTimer = new Timer(5.0f);

        image = DebrisPool.defaultImage;
    }

    @Override
    public void onActivated() {
        super.onActivated();
        lifeTimer.restart();
        // boundingBox.a is drawn as the alpha byte, so activation makes the sprite fully opaque
        // again.
        boundingBox.a = 1.f;
    }

    public void spawnAt(Entity parent, Bone parentBone) {
        // The bone is cleared first so an object reused from the pool after a bone-attached spawn
        // does not stay pinned.
        this.parentBone = null;
        setRemoved(false);
        boundingBox.a = 1.f;

        this.parent = parent;

        if (parentBone == null) {
            position.x = parent.position.x;
            position.y = parent.position.y;
        } else {
            this.parentBone = parentBone;
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }

        velocity.x = PlatformService.randomIntInRange(-5, 5);
        velocity.y = PlatformService.randomIntInRange(-5, 5);

        bounceOffset = 0;
        bounceVelocity = PlatformService.randomIntInRange(2, 8);
        offsetX = 0.5f;
        rotationSpeed = PlatformService.randomIntInRange(5, 10);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return  parent.isVisibleIn(cameraRect);
    }

    @Override
    public void postUpdate() {
        DebrisPool.returnDebris(this);
    }

    @Override
    public void onTick() {

    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public boolean isInsideRect(Rect cameraRect) {
        return parent.isInsideRect(cameraRect);
    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphicsContext, Point hellPoint) {
        if (!isHidden) {
            // The image is centred on position, shifted by the camera point, lifted by
            // bounceOffset on y, scaled by the parent's scale times alphaScale, and tinted by
            // boundingBox rgba converted to 0..255.
            Bitmap.paint(graphicsContext, this.image, (this.position.x) - (this.image.getWidth() / 2) - hellPoint.x, (this.position.y - (this.image.getHeight() / 2)) - this.bounceOffset - hellPoint.y, (float) (this.image.getWidth() / 2), (float) (this.image.getHeight() / 2), this.rotation, this.parent.getScaleX() * this.parent.alphaScale, this.parent.getScaleY() * this.parent.alphaScale, (int) (this.boundingBox.r * 255.0f), (int) (this.boundingBox.g * 255.0f), (int) (this.boundingBox.b * 255.0f), (int) (this.boundingBox.a * 255.0f));
        }
    }

    @Override
    public void handleAnimationEvent(int trackID, float alpha, String event) {

    }

    @Override
    public void handleEvent(int aniId) {

    }

    @Override
    public void updateBody() {

        if(lifeTimer.tick()){
            lifeTimer.stop();
            setRemoved(true);
        }

        // Alpha drops by 1/300 per update, so from 1 it reaches zero after about 300 updates; the
        // check below then removes the debris if the timer has not already.
        boundingBox.a -= (1.f / 300.f);

        // Bone-attached debris only copies the bone's world position and rotation, and velocity,
        // spin and bounce are ignored.
        if(parentBone != null){
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            this.rotation = this.parentBone.getWorldRotationX();
        }else{
            //Update position spin
            rotation += rotationSpeed;
            position.x += this.velocity.x;
            position.y += this.velocity.y;

            //Make bounce
            if(bounceOffset > 0){
                // Gravity applies only above the plane, so the first update lifts the sprite from
                // 0: with bounceVelocity 5 and offsetX 0.5, the offset goes 5, then 9.5, then
                // 13.5.
                bounceVelocity -= offsetX;
            }

            bounceOffset += bounceVelocity;
            // A negative offset means the sprite hit the ground. The offset is mirrored, and the
            // spin and both speeds shrink in magnitude to 0.6×old − 0.7; for example, velocity.x
            // −5 becomes −2.3.
            if(bounceOffset < 0){
                bounceOffset = -bounceOffset;
                rotationSpeed = (int) (rotationSpeed * 0.6f - 0.7f);
                velocity.x = Math.signum(velocity.x) * Math.max(0f, Math.abs(velocity.x) * 0.6f - 0.7f);
                velocity.y = Math.signum(velocity.y) * Math.max(0f, Math.abs(velocity.y) * 0.6f - 0.7f);
                if (bounceVelocity < 0) {
                    // A falling speed of −4 rebounds as 0.6×4 − 0.7 = 1.7.
                    bounceVelocity = (float) (-0.6f* bounceVelocity - 0.7);
                }

                // Once the rebound is under 1, all motion is zeroed and the offset is set to 0, so
                // the sprite rests on the plane while it fades.
                if(bounceVelocity < 1){
                    bounceVelocity = rotationSpeed = 0;
                    velocity.x = velocity.y = 0;
                    bounceOffset = 0;
                }
            }
        }

        if(boundingBox.a <= 0.f)
            setRemoved(true);
    }

    public void initState() {

    }
}
