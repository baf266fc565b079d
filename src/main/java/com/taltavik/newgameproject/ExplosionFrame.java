/*
 * Short-lived hit box placed at a point, optionally with a visual effect, that passes code 10 to
 * whatever queries it and then removes itself. initAndAdd sets up the position, the effect and an
 * axis-aligned collision box, then registers the object with the current map's entity and
 * collision lists. The box size comes from the offsets, or from the effect's size when a scale is
 * given, and defaults to 100 by 100.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionAABB;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ExplosionFrame extends GameObject {
    public float lifetime;
    public Entity vfxEntity;
    public int elapsedFrames;
    public boolean isDisposing = false;



    public ExplosionFrame() {
        super(309);
    }

    @Override
    public void release2() {
        if (isDisposing) return;
        isDisposing = true;

        // The effect is released along with this frame.
        if (vfxEntity != null) vfxEntity.release2();


        vfxEntity=null;

        super.release2();
        isDisposing = false;
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float normalizedTrackTime, String eventId) {

    }

    @Override
    public void handleEvent(int event) {

    }

    @Override
    public boolean canInteractWith(GameObject other) {
        // Each query passes code 10 and this object to other.onChildAdded, as
        // EnemyDamagingObject.damageTarget does, and always returns false.
        other.onChildAdded(10,this);
        return false;
    }

    @Override
    public void updateLogic() {


    }

    @Override
    public void onTick() {
    }

    public final ExplosionFrame initAndAdd(Point pos, float offsetX, float offsetY, float scalePercentage, String collisionLayer, float lifetime, VFXData vfxAnimData, float size) {
        // Setup must finish before registration so the collision exists when the object is added.
        initialize(pos, offsetX, offsetY, scalePercentage, collisionLayer, lifetime, vfxAnimData, size);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), this, null);
        return this;
    }

    public ExplosionFrame spawnWithOffset(Point pos, float offsetX, float offsetY, String collisionLayer, float lifetime, VFXData vfxAnimData, float size) {
        // A scale of 0 makes the box use the offsets directly.
        return initAndAdd(pos, offsetX, offsetY, 0, collisionLayer, lifetime, vfxAnimData, size);
    }

    public ExplosionFrame spawnWithScale(Point pos, float scalePercentage, String collisionLayer, float lifetime, VFXData vfxAnimData, float size) {
        // Offsets of 0 become 100 unless the effect's size replaces them.
        return initAndAdd(pos, 0, 0, scalePercentage, collisionLayer, lifetime, vfxAnimData, size);
    }


    public final void initialize(Point pos, float offsetX, float offsetY, float scalePercentage, String collisionLayer, float lifetime, VFXData vfxAnimData, float size) {
        // Shares the caller's Point. The lifetime argument goes into angle, while setLifetime(3)
        // below sets the removal time.
        position = pos;
        angle = lifetime;
        // A zero offset means 100, so an unscaled frame with no offsets gets a 100 by 100 box.
        offsetX=offsetX==0?100:offsetX;
        offsetY=offsetY==0?100:offsetY;
        zOrder = position.z;
        if(vfxAnimData !=null){
            vfxEntity = VFXData.createVFXAtPoint(vfxAnimData,position,false, 1,0,size,false,this,false,null);
        }

        collision = new CollisionAABB(this);
        collision.setLayer(collisionLayer);
        // The box is centred on pos and cast to int, so pos.x 300 with width 100 spans 250 to 350.
        // Without an effect, a nonzero scale keeps the offsets.
        if(scalePercentage != 0) {
            if(vfxEntity !=null) {
                if (vfxAnimData.particleName != null) {
                    // A particle effect gives a square of side size × 100 × scale, so size 1.5 and
                    // scale 0.5 give 75. A sprite uses its frame count as the width and its
                    // current frame as the height.
                    offsetX = size * 100 * scalePercentage;
                    offsetY = offsetX;
                } else {
                    offsetX = vfxEntity.animation.getFrameCount() * size * scalePercentage;
                    offsetY = vfxEntity.animation.getCurrentFrame() * size * scalePercentage;
                }
            }
        }
        ((CollisionAABB) collision).minX = (int) (pos.x - offsetX / 2);
        ((CollisionAABB) collision).maxX = (int) (pos.x + offsetX / 2);
        ((CollisionAABB) collision).minY = (int) (pos.y - offsetY / 2);
        ((CollisionAABB) collision).maxY = (int) (pos.y + offsetY / 2);

        // Clears any removal flag so the frame is active after setup.
        setRemoved(false);
        setLifetime(3);
    }



    public void setLifetime(float seconds) {
        lifetime = seconds;

    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cPos) {
        if (collision != null) collision.debugDraw(g, cPos);
    }

    @Override
    public void updateBody(){
        // Update count is scaled by skeletonSpeed; with skeletonSpeed 1 and lifetime 3, the fourth
        // update removes the frame. A null collision removes it at once, and the counter restarts
        // at 0.
        if(++elapsedFrames*skeletonSpeed>lifetime||collision==null){
            elapsedFrames=0;
            setRemoved(true);
        }
    }
}
