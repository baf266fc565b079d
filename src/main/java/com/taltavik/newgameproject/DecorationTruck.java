package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class DecorationTruck extends GameObject {
    public int boundingBoxIndex, boundingBox2Index;
    public Bone ridingBone, fallbackBone, activeBone; //the bone of the truck bed from where human enemy should snap over the truck
   public boolean disposing=false;


    public DecorationTruck(EntityMapInfo entityMapInfo) {
        super(9001, entityMapInfo);
        // Must run before initialize(), which builds the animation from armyTruckSkeleton.
        BitmapCacher.loadArmyTruck(); //this load the animation in memory
        initialize();

    }

    /**
     * The disposing flag stops re-entrant release. The bones are only dropped as references.
     */
    @Override
    public void release2() {
        if(disposing) return;
        disposing=true;
        ridingBone=fallbackBone=activeBone=null;
        //RELEASE SELF CODE
        super.release2(); //CALL SUPER RELEASE

        disposing=false;
    }

    /**
     * Always returns false. Snapping is done here only as a side effect. o.enemy is read only
     * after isOffScreen passes.
     */
    @Override
    public boolean canInteractWith(GameObject o) {
        if (o.isOffScreen && o.enemy.isHuman) {
            snapToBone(o); //pass the enemy coz, we need its pos.y to cross check with ridingBone's pos.y
        }
        return false;
    }

    @Override
    public void deallocate() {

    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.armyTruckSkeleton, true);
        animation.play(Constants.ARMY_TRUCK.walkForwardAnim, false, -1);
        animation.spineSkeleton.skeleton.setFlipX(true);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton,this);
        // The "boundingbox" index is what isOnTruckBody compares against.
        boundingBoxIndex = collision.spineAABB.getIndex("boundingbox");
        boundingBox2Index = collision.spineAABB.getIndex("boundingbox2");
        collision.setLayer("rideableVehicle");

        offsetX = 1f;
        offsetY = 4f;

        ridingBone = animation.spineSkeleton.skeleton.findBone("bone2"); //this is the bone of the truck bed from where human enemy should snap over the truck
        fallbackBone = animation.spineSkeleton.skeleton.findBone("A");
    }

    /**
     * True when the collisions list holds an entry whose id equals that of the collision at
     * boundingBoxIndex.
     */
    public boolean isOnTruckBody() {
        Collision playerSpineAABB = collision.spineAABB.getCollision(boundingBoxIndex);

        Iterator<Collision> iterator = collision.spineAABB.collisions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == playerSpineAABB.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses ridingBone when on the truck body, otherwise fallbackBone.
     */
    public final void snapToBone(GameObject o) {

        if (isOnTruckBody()) {
            activeBone = ridingBone;
        } else {
            activeBone = fallbackBone;
        }

        //the bottom of the enemy should be below activeBone's y, and it should not already be on the truck
        boolean isInAir = o.position.y + o.collision.getHeight()/2 > activeBone.getWorldY();
        // Setting isCollidable makes the snap happen once. Later calls skip objects that are
        // already collidable.
        if (isInAir && !o.isCollidable)
        {
            o.velocity.y = 0f; //reset its y velocity
            o.isCollidable = true;
            // The bottom is set to the bone's q(). Example: height 40 with q() 300 gives y = 280.
            o.position.y = activeBone.getWorldY() - o.collision.getHeight()/2; // make it lay exactly over the truck
        }
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void handleEvent(int eventId) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraPos);

        collision.debugDraw(g, cameraPos);
    }

    /**
     * The animation is updated before the bounds, so the collision follows the current pose.
     */
    @Override
    public void updateBody() {
        GameObjectUtils.updateGameObject(this);
        animation.update();
        collision.updateBounds();
    }
}
