/*
 * A drop pod that flies in a straight line toward a target point, lands, then leaves, while
 * controlling a player's position and layering. While launched and not yet collidable, updateBody
 * moves it toward the target, raised by the player's heightOffset. snapToTarget locks it in place
 * once it is within 20 units, after which a camera shake and the land animation play once.
 * Animation events drive the rest: frame 1 teleports the player to the target, frame 2 places the
 * pod behind the player and clears isInDropPod, and frame 36 spawns an explosion and a trail. The
 * land event starts dropTimer, its expiry plays the disappear animation, and that animation's
 * event ends the launch.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DropPod extends GameObject
{

    /**
     * Blocks re-entry while release2 runs.
     */
    public boolean disposing;
    public Point target;
    public boolean launched;
    public VFX trailVfx;
    public Player player;

    public Timer dropTimer;
    public boolean impactHandled;
    public ExplosionFrame explosion;
    public int explosionSizeX;
    public int explosionSizeY;
    @Override
    public void release2()
    {
        if (disposing)
            return;
        disposing=true;
        // Releasing the pod also releases the player it references.
        if(player!=null)
            player.release2();
        player=null;
        if(target!=null)
            target.deallocate();
        target=null;
        if(dropTimer!=null)
            dropTimer.clearBusy();
        dropTimer=null;
        if(trailVfx!=null)
            trailVfx.release2();
        trailVfx=null;
        if(explosion!=null)
            explosion.release2();
        explosion=null;
        super.release2();
        disposing=false;
    }

    @Override
    public void updateLogic()
    {

    }

    @Override
    public void handleAnimationEvent(int frameIndex, float currentTime, String event)
    {
        // target and player must be set before these animation frames fire.
        if(frameIndex==1)
            player.teleportTo(target.x,target.y);

        if(frameIndex==2){
            // Puts the pod two layers below the player and its trail one layer further below.
            float zOrd=player.zOrder-2;
            zOrder=zOrd;
            if(trailVfx!=null)
                trailVfx.zOrder=zOrd-1;

            player.isInDropPod = false;
        }
        if(frameIndex==36)
        {
            explosion.spawnWithOffset(this.position,explosionSizeX,explosionSizeY,"playerExplosion", angle, null,1.2f);
            trailVfx=VFX.createVFX(VFX.DROP_POD_TRAIL, position.x,collision.getBottom(),1,this);
            if(trailVfx!=null)
                trailVfx.zOrder=zOrder-1;
        }
    }

    @Override
    public boolean canInteractWith(GameObject gameObject)
    {
        return false;
    }

    @Override
    public void handleEvent(int hashCode)
    {
        // Restarts the leave countdown, which updateBody advances.
        if(hashCode==Constants.DROP_POD.dropPodLand)
        {
            dropTimer.restart();
        }
        else if(hashCode==Constants.DROP_POD.dropPodDisappear)
        {
            // Drops the trail reference and stops further drawing and updating.
            trailVfx=null;
            launched=false;
        }
    }

    @Override
    public void onTick()
    {
    }

    /**
     * X component of the unit vector from the pod to (eX, eY). For example, from (0, 0) to (30,
     * 40) the distance is 50, giving 0.6; normalizedDy gives 0.8. At zero distance the division
     * gives NaN.
     */
    public final float normalizedDx(int eX, int eY){

        float dx = eX-position.x;
        float dy = eY-position.y;
        double mag = Math.sqrt(dx*dx+dy*dy);
        return (float) (dx/mag);
    }

    public final float normalizedDy(int eX, int eY){

        float dx = eX-position.x;
        float dy = eY-position.y;
        double mag = Math.sqrt(dx*dx+dy*dy);
        return (float) (dy/mag);
    }


    /**
     * Within 20 units of the raised aim point, marks the pod collidable and sets y back to
     * target.y. For example, target (500, 300) with heightOffset 50 aims at (500, 250) and snaps
     * to (500, 300). Returns true only on the frame it snaps.
     */
    public final boolean snapToTarget(){
        if(!isCollidable) {

            Point targetPos = new Point(target.x, target.y - player.heightOffset);

            float d = Utility.distanceBetween(position, targetPos);
            if (d <= 20) {
                isCollidable = true;

                position.x = targetPos.x;
                position.y = (targetPos.y +player.heightOffset);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivated() {

    }

    /**
     * Deallocates the animation and collision but only drops the trail and player references.
     */
    @Override
    public void deallocate()
    {
        if (animation != null)
            animation.deallocate();
        animation = null;
        if (collision!= null)
            collision.deallocate();
        trailVfx=null;
        player=null;
    }

    @Override
    public void drawBody(PolygonSpriteBatch gameView2D, Point cameraPos) {
        drawDebugBounds(gameView2D,cameraPos);
        // Debug bounds are drawn always; the skeleton is drawn only while launched.
        if(launched) {
            SpineSkeleton.drawAtPoint(gameView2D, animation.spineSkeleton.skeleton, cameraPos);
            collision.debugDraw(gameView2D, cameraPos);
        }
    }

    @Override
    public void updateBody()
    {
        if(!launched)
            return;

        if(!this.isCollidable)
        {
            // Target coordinates are cut to int before the direction is computed.
            this.velocity.x = normalizedDx((int) target.x, (int) (target.y - player.heightOffset));
            this.velocity.y = normalizedDy((int) target.x, (int) (target.y - player.heightOffset));

            // Each step moves speedScale times skeletonSpeed along the unit direction.
            position.x += (speedScale * velocity.x)*skeletonSpeed;
            position.y += (speedScale * velocity.y)*skeletonSpeed;
        }

        snapToTarget();
        // impactHandled makes the shake and land animation happen once per launch.
        if(isCollidable && !impactHandled)
        {
            //objectcrashhapened
            CameraController.shake(300, 25, 20);
            impactHandled = true;
            if(animation.frameIndex!=Constants.DROP_POD.dropPodLand)
                animation.play(Constants.DROP_POD.dropPodLand,false,1);
        }

        // Plays the disappear animation once dropTimer reports that it has finished.
        if(dropTimer.advance(skeletonSpeed))
        {
            dropTimer.stop();
            animation.play(Constants.DROP_POD.dropPodDisappear,false,1);
        }
        animation.update(); 
        collision.updateBounds();
    }
    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        return true;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    /**
     * Sets none of target, player, dropTimer or explosion. updateBody and the event handlers use
     * them, so they must be assigned before launched is set.
     */
    protected DropPod() {
        super(0);
    }
}
