/*
 * Runs a power-up object that damages enemies it overlaps, spawns random effects around itself,
 * and removes itself once it has passed above the camera. canInteractWith deals 50 damage once to
 * each live, unflipped enemy of type 432 and marks it through isHidden2, recording it in the
 * shared affectedObjects list. When updateBody finds the object above the view, it clears those
 * marks and replaces the list, so enemies can be hit again by a later strike. Drawing is deferred:
 * drawBody only queues the object on the map's late list, and drawFront draws the skeleton.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AirstrikeSecondayPowerUp extends SecondayPowerUpParent {

    public String [] vfxNames;
    public Timer spawnTimer;

    /**
     * Static, so it is shared by every strike object until one of them leaves the view and resets
     * it.
     */
    public static ArrayList<GameObject> affectedObjects = new ArrayList<>();

    @Override
    public boolean canInteractWith(GameObject object) {
        // Types 100, 610 and 9992 are skipped silently; every other type is printed before the
        // type 432 check.
        switch (object.typeId){
            case 100:
            case 610:
            case 9992:
                break;
            default:
                System.out.println(object.typeId + "\t" + object.name);
                if(object.typeId == 432)
                    if(object.health > 0)
                        if(!object.flippedX)
                            if(!object.isHidden2)
                            {
                                ((EnemyCustomAnim)object).applyDamage(object, 50);
                                // Acts as the hit-once marker; without it the same enemy would
                                // take 50 damage on every interaction check while overlapped.
                                object.isHidden2 = true;
                                affectedObjects.add(object);
                            }
        }
        // Always false, so the damage happens as a side effect of the check and no interaction
        // follows.
        return false;
    }

    @Override
    public void deactivate() {
        this.setRemoved(true);
        ViewGameplay.getInstance().resetBoosterOverlay();
    }
    protected AirstrikeSecondayPowerUp() {
        super(0, null);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        // Queues this object on the map's lateEntities on every draw call instead of drawing
        // anything here.
        PolygonMap.getInstance().lateEntities.add(this);
    }


    @Override
    public void updateBody() {
        animation.update();
        collision.updateBounds();

        // Tests the bottom edge against the camera top: with y = -600 and height 200 the edge is
        // at -500, which is above a top of -400, so the object is removed.
        if(position.y+(collision.getHeight()/2) < CameraController.getTop())
        {
            setRemoved(true);
            ViewGameplay.getInstance().resetBoosterOverlay();
            for (int i = 0; i < affectedObjects.size(); i++)
                affectedObjects.get(i).isHidden2 = false;
            // Marks are cleared before the list is replaced; in the other order the cleared
            // enemies could never be hit again.
            affectedObjects = new ArrayList<>();
        }

        if(spawnTimer.tick()){
            // Picks a random name from vfxNames. The x offset lies within ±500, and subtracting a
            // value from -400 to -200 moves y down by 200 to 400; a draw of -300 places the effect
            // at y + 300.
            SpriteVFX.spawnVFX(PlatformService.hashString(vfxNames[PlatformService.randomIntBelow(vfxNames.length)]), position.x+PlatformService.randomIntInRange(-500,500), position.y-PlatformService.randomIntInRange(-400,-200),false, 2, 0f, PlatformService.randomFloat(1,2), false, 1, 1, 1, 1, null, this, 500, zOrder - 1);
        }
    }

    @Override
    public void drawFront(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraPoint);
        if(Debug.enabled)
            collision.debugDraw(g, cameraPoint);
    }

    @Override
    public void onReady() {
        animation.update();
        // Steps the position back by one velocity.y before computing the bounds.
        position.y -= velocity.y;

        left = position.x - (collision.getWidth()/2);
        right = position.x + (collision.getWidth()/2);
        top = position.y - (collision.getHeight()/2);
        bottom = position.y + (collision.getHeight()/2);
    }

    @Override
    public void handleAnimationEvent(int eventIndex, float time, String animName) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void handleEvent(int eventID) {

    }
}
