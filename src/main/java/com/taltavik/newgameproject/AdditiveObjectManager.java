/*
 * Acts as a map object that other code queues entities and Spine skeletons into through a static
 * registry, addressed by index. Each drawBody draws everything queued on that instance, restores
 * the batch blend functions, then empties both queues, so an item is drawn only for the frames in
 * which it was queued again. The constructor places the new object into the registry by comparing
 * zOrder with existing entries. resetInstances discards the whole registry, so indices passed to
 * addEntityTo and addSkeletonTo refer to objects built after the last reset.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AdditiveObjectManager extends GameObject {
    /**
     * Shared by all instances; the index used by addEntityTo and addSkeletonTo is a position in
     * this list.
     */
    public static ArrayList<AdditiveObjectManager> instances = new ArrayList<>();

    public ArrayList<Entity> entities;
    public ArrayList<SpineSkeleton> skeletons;

    public static void resetInstances() {
        instances = new ArrayList<>();
    }

    /**
     * The entity stays queued only until that instance's next drawBody clears its list.
     */
    public static void addEntityTo(int index, Entity e) {
        AdditiveObjectManager obj = instances.get(index);
        obj.entities.add(e);
    }

    public static void addSkeletonTo(int index, SpineSkeleton s) {
        AdditiveObjectManager obj = instances.get(index);
        obj.skeletons.add(s);
    }

    public AdditiveObjectManager(EntityMapInfo mapInfo) {
        super(426, mapInfo);
        initLists();
        // Replaces every slot holding a higher zOrder, so one object can fill several slots:
        // zOrders [5, 1, 8] with a new 3 become [new, 1, new], and the contains check then skips
        // the append.
        for (int i1 = 0; i1 < instances.size(); i1++) {
            if (this.zOrder < instances.get(i1).zOrder) {
                instances.set(i1, this);
            }
        }

        if (!instances.contains(this)) {
            instances.add(this);
        }

        onReady();
    }

    @Override
    public void handleCinematicEvent(String event, String[] args, Cinematic cinematic) {
        super.handleCinematicEvent(event, args, cinematic);

        // Changes zOrder only; the object's slots in the registry are not rearranged.
        if (event.equalsIgnoreCase("drawOrder")) {
            this.zOrder = Float.parseFloat(args[0]);
        }
    }

    public void initLists() {
        entities = new ArrayList<>();
        skeletons = new ArrayList<>();
    }

    @Override
    public void onSwitchFloat(Switch_v2 aSwitch, String stringValue, float floatValue) {
        if (stringValue.equalsIgnoreCase("drawOrder")) {
            this.zOrder = floatValue;
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        // Saves the blend functions so that whatever blend state the skeleton draws leave behind
        // is undone after both loops.
        int tX = g.getBlendSrcFunc();
        int tY = g.getBlendDstFunc();

        for (int i1 = 0; i1 < entities.size(); i1++) {
            entities.get(i1).drawSkeleton(g, cameraPoint);
        }

        for (int i1 = 0; i1 < skeletons.size(); i1++) {
            SpineSkeleton.drawAt(g, skeletons.get(i1).skeleton, cameraPoint, true);
        }
        g.setBlendFunction(tX, tY);
        // Emptying here means callers must queue again before every frame they want drawn.
        entities.clear();
        skeletons.clear();
    }

    @Override
    public void onReady() {
        // Gives a fixed 20 by 20 box around the position; visibility ignores it, since isVisibleIn
        // always returns true.
        left = this.position.x - 10;
        right = this.position.x + 10;
        top = this.position.y - 10;
        bottom = this.position.y + 10;
    }

    @Override
    public boolean canInteractWith(GameObject clone) {
        return false;
    }

    @Override
    public void handleAnimationEvent(int eventIndex, float time, String animName) {

    }

    @Override
    public boolean isVisibleIn(Rect camRect) {
        return true;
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

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean isUpdatable() {
        return false;
    }

    @Override
    public boolean isInsideRect(Rect camRect) {
        return true;
    }

    @Override
    public void updateBody() {

    }
}
